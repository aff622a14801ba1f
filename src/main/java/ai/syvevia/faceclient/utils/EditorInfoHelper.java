/*
 * Sets the given text as the editor's initial surrounding text, treated as starting at editor
 * position 0.
 */
package ai.syvevia.faceclient.utils;

import android.view.inputmethod.EditorInfo;

public final class EditorInfoHelper {

    public static void setSurroundingText(EditorInfo editorInfo, CharSequence charSequence) {
        editorInfo.setInitialSurroundingSubText(charSequence, 0);
    }
}

package text;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import localization.LocalizedStrings;

/**
 * The bindings' setters: a layout names each text by its key, and the text shown is the key's
 * value in the user's language.
 */
public final class BindingTextSetter {
    private BindingTextSetter() {
    }

    public static void setText(TextView view, String key) {
        if (key == null) return;
        view.setText(LocalizedStrings.getInstance().getString(view.getContext().getApplicationContext(), key));
    }

    public static void setTextByKey(TextView view, String key) {
        setText(view, key);
    }

    public static void setTextSafe(TextView view, String key) {
        if (view == null) return;
        setText(view, key);
    }

    /** An input's key is its hint: the text shown until the user types. */
    public static void setTextWithDefault(EditText view, String key) {
        if (key == null) return;
        view.setHint(LocalizedStrings.getInstance().getString(view.getContext().getApplicationContext(), key));
    }

    /** The bound icon has no value in the binding: the layout's own image stays. */
    public static void setIcon(ImageView view) {
    }

    /** The bound image has no value in the binding: the layout's own image stays. */
    public static void bindImage(ImageView view) {
    }
}

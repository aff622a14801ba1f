/*
 * Autofocus callback that discards the result, so any focus request started with it reports
 * nothing back.
 */
package app.dispatch;

import android.hardware.Camera;

public final class AutoFocusListener implements Camera.AutoFocusCallback {
    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        // ignored
    }
}

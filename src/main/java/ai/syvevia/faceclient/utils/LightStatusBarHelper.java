/*
 * Sets only the light-status-bar appearance flag, which gives dark status bar icons, and leaves
 * other appearance flags unchanged.
 */
package ai.syvevia.faceclient.utils;

import android.view.WindowInsetsController;

public final class LightStatusBarHelper {

    public static void setLightStatusBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        );
    }
}

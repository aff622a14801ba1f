/*
 * Clears only the light-status-bar appearance flag, so status bar icons are drawn light, and
 * leaves other appearance flags unchanged.
 */
package ai.syvevia.faceclient.utils;

import android.view.WindowInsetsController;

public final class DarkStatusBarHelper {

    public static void clearLightStatusBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(
                0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        );
    }
}

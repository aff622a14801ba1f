/*
 * Sets only the light-navigation-bar appearance flag, which gives dark navigation bar icons, and
 * leaves other system bar appearance flags unchanged.
 */
package ai.syvevia.faceclient.utils;

import android.view.WindowInsetsController;

public final class LightNavigationBarHelper {

    public static void setLightNavigationBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
        );
    }
}

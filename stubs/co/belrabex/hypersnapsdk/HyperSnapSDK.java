/*
 * Stand-in for the HyperSnap capture SDK (co.belrabex.hypersnapsdk), which is not served here.
 * Only the members the app calls. It keeps its settings and session flag in memory; its capture
 * screens (HVFaceActivity, HVDocsActivity) answer through the app's own completion handlers.
 */
package co.belrabex.hypersnapsdk;

import android.content.Context;

import java.util.ArrayList;

public final class HyperSnapSDK {
    private static int prefetchCallTimeout;
    private static ArrayList<String> prefetchedConfigs = new ArrayList<>();
    private static boolean userSessionActive;

    private HyperSnapSDK() {
    }

    public static void setPrefetchCallTimeout(int seconds) {
        prefetchCallTimeout = seconds;
    }

    public static int getPrefetchCallTimeout() {
        return prefetchCallTimeout;
    }

    /** Records which configs were asked for; the stand-in has no server to fetch them from. */
    public static void prefetchConfigs(Context context, ArrayList<String> configNames, int expirySeconds) {
        prefetchedConfigs = new ArrayList<>(configNames);
    }

    public static ArrayList<String> getPrefetchedConfigs() {
        return prefetchedConfigs;
    }

    public static void startUserSession() {
        userSessionActive = true;
    }

    public static void endUserSession() {
        userSessionActive = false;
    }

    public static boolean isUserSessionActive() {
        return userSessionActive;
    }
}

/*
 * Stand-in for the HyperSnap capture SDK (co.belrabex.hypersnapsdk), which is not served here.
 * Only the members the app calls. It keeps its settings and session flag in memory; its capture
 * screens (HVFaceActivity, HVDocsActivity) answer through the app's own completion handlers with
 * the capture the host hands them, so its face detection needs no detector model.
 */
package co.belrabex.hypersnapsdk;

import android.content.Context;

import androidx.core.util.Consumer;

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

    /** Answers whether the SDK's face detection is operational: the stand-in's always is (see above). */
    public static void checkFaceDetection(Context context, Consumer<? super Boolean> callback) {
        callback.accept(true);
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

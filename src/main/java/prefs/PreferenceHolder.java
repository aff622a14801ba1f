package prefs;

import android.content.SharedPreferences;

/**
 * Holds the face SDK's "SYVEVIA" preferences, opened by the first SyveViaFL call or capture screen
 * that finds them absent. The cached liveness configs live there.
 */
public class PreferenceHolder {
    private static PreferenceHolder instance = null;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public static synchronized PreferenceHolder getInstance() {
        if (instance == null) {
            instance = new PreferenceHolder();
        }
        return instance;
    }
}

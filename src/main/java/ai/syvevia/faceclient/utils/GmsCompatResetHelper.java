/*
 * Removes any notification delegate set earlier by passing null.
 */
package ai.syvevia.faceclient.utils;

import android.app.NotificationManager;

public final class GmsCompatResetHelper {

    public static void clearNotificationDelegate(NotificationManager notificationManager) {
        notificationManager.setNotificationDelegate(null);
    }
}

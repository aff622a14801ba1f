/*
 * Makes the package named in the string this app's notification delegate, and turns on TLS session
 * tickets for a given SSL socket through SSLSockets.
 */
package ai.syvevia.faceclient.utils;

import android.app.NotificationManager;
import android.net.ssl.SSLSockets;

import javax.net.ssl.SSLSocket;

public final class GmsCompatHelper {

    public static void setGmsNotificationDelegate(NotificationManager notificationManager) {
        notificationManager.setNotificationDelegate("com.google.android.gms");
    }

    public static void enableSessionTickets(SSLSocket sslSocket) {
        SSLSockets.setUseSessionTickets(sslSocket, true);
    }
}

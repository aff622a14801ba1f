/*
 * Turns each received broadcast into a connectivity flag from BitRateSamplingManager and passes it
 * to the listener.
 */
package app.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.bitrate.BitRateSamplingManager

class NetworkReceiver(private val networkListener: Listener) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // The `!!` throws if the broadcast arrives with a null context.
        val connected = BitRateSamplingManager.isNetworkConnected(context!!)
        networkListener.onConnectivityChanged(connected)
    }

    interface Listener {
        fun onConnectivityChanged(isConnected: Boolean)
    }
}

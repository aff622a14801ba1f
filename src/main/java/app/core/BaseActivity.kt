package app.core

import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.bitrate.BitRateSamplingManager
import app.network.NetworkReceiver
import localization.LocalizedStrings

/**
 * Base of the app's activities. While an activity exists it listens for connectivity broadcasts
 * and passes each change of the connected state to onConnectionStateChanged.
 */
abstract class BaseActivity : AppCompatActivity(), NetworkReceiver.Listener {

    private var networkReceiver: NetworkReceiver? = null

    /** The state last seen, so a broadcast that repeats it (the sticky one at registration) is not passed on. */
    private var connected = false

    abstract fun onPermissionsReady()

    abstract fun onConnectionStateChanged(isConnected: Boolean)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        connected = BitRateSamplingManager.isNetworkConnected(this)
        val receiver = NetworkReceiver(this)
        @Suppress("DEPRECATION")
        ContextCompat.registerReceiver(
            this, receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        networkReceiver = receiver
    }

    /** Shown on the UI thread: the bridge calls this on its own thread. */
    fun showToast(message: String) {
        runOnUiThread { Toast.makeText(this, message, Toast.LENGTH_SHORT).show() }
    }

    /** The text for key in the selected language (LocalizedStrings). */
    fun getLocalizedString(key: String): String = LocalizedStrings.getInstance().getString(applicationContext, key)

    fun getLocalizedText(key: String): String = getLocalizedString(key)

    override fun onConnectivityChanged(isConnected: Boolean) {
        if (isConnected != connected) {
            connected = isConnected
            onConnectionStateChanged(isConnected)
        }
    }

    override fun onDestroy() {
        networkReceiver?.let { unregisterReceiver(it) }
        networkReceiver = null
        super.onDestroy()
    }
}

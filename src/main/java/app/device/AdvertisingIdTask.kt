/*
 * Fetches the device's advertising ID off the main thread and stores it in session preferences
 * under "gaid". Any thrown error or null ID turns into the "-1" marker in doInBackground, and
 * onPostExecute skips storing that marker or a blank value.
 */
package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import app.bitrate.SessionPrefs
import app.bitrate.StringUtils2
import com.google.android.gms.ads.identifier.AdvertisingIdClient

@SuppressLint("StaticFieldLeak")
internal class AdvertisingIdTask(private val context: Context) : AsyncTask<Void, Void, String>() {
    override fun doInBackground(vararg params: Void?): String {
        try {
            val advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).id

            advertisingId?.apply { return this }
        } catch (t: Throwable) {
            /*Do nothing*/
        }
        // Marker for "no ID", filtered out in onPostExecute.
        return "-1"
    }

    override fun onPostExecute(o: String?) {
        val advertisingId = o as String
        if (!StringUtils2.isNotBlank(advertisingId) || advertisingId == "-1") {
            return
        }
        SessionPrefs.putStringPref("gaid", advertisingId)
    }
}

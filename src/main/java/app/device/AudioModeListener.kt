/*
 * Forwards audio mode changes to the bridge callback as {"audioMode": mode}, with the mode as a
 * string. AudioHelper registers it on its executor on API 31+ and removes it on unsubscribe.
 */
package app.device

import android.media.AudioManager
import android.os.Build
import androidx.annotation.RequiresApi
import app.bridge.JsCallbackNotifierSecondary
import com.google.gson.JsonObject

@RequiresApi(Build.VERSION_CODES.S)
internal class AudioModeListener(
    private val audioHelper: AudioHelper,
    private val callback: JsCallbackNotifierSecondary
) : AudioManager.OnModeChangedListener {
    override fun onModeChanged(mode: Int) {
        try {
            JsonObject().apply {
                addProperty("audioMode", mode.toString())
            }.also(callback::invoke)
        } catch (t: Throwable) {
            /*Do nothing*/
        }
    }
}

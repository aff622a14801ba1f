/*
 * Forwards communication device changes to the bridge callback as {"communicationDevice": type},
 * where type is the AudioDeviceInfo type constant as a string, the same kind of code
 * getOutputDeviceType returns.
 */
package app.device

import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import androidx.annotation.RequiresApi
import app.bridge.JsCallbackNotifierTertiary
import com.google.gson.JsonObject

@RequiresApi(Build.VERSION_CODES.S)
internal class CommunicationDeviceListener(
    private val audioHelper: AudioHelper,
    private val callback: JsCallbackNotifierTertiary
) : AudioManager.OnCommunicationDeviceChangedListener {
    override fun onCommunicationDeviceChanged(audioDeviceInfo: AudioDeviceInfo?) {
        // A null device sends nothing, so subscribers get no message when the device is cleared.
        audioDeviceInfo?.type?.toString()?.let { deviceType ->
            try {
                JsonObject().apply {
                    addProperty("communicationDevice", deviceType)
                }.also(callback::invoke)
            } catch (t: Throwable) {
                /*Do nothing*/
            }
        }
    }
}

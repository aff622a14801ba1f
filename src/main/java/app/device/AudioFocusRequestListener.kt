/*
 * Forwards audio focus changes from the API 26+ AudioFocusRequest that AudioHelper.setAudioFocus
 * builds to the bridge callback.
 */
package app.device

import android.media.AudioManager
import android.os.Build
import androidx.annotation.RequiresApi
import app.bridge.JsCallbackNotifierPrimary

@RequiresApi(Build.VERSION_CODES.O)
internal class AudioFocusRequestListener(
    private val audioHelper: AudioHelper,
    private val callback: JsCallbackNotifierPrimary
) : AudioManager.OnAudioFocusChangeListener {
    override fun onAudioFocusChange(focusChange: Int) {
        // Every change, including a loss, goes out as audioFocus with the granted status as
        // requestStatus.
        AudioHelper.reportAudioFocus(callback, focusChange, AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
    }
}

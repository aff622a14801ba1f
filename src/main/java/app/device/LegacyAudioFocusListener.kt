/*
 * Focus change listener for the pre-API 26 requestAudioFocus call in AudioHelper, reporting each
 * change as audioFocus with a granted status.
 */
package app.device

import android.media.AudioManager
import app.bridge.JsCallbackNotifierPrimary

@Suppress("DEPRECATION")
internal class LegacyAudioFocusListener(
    private val audioHelper: AudioHelper,
    private val callback: JsCallbackNotifierPrimary
) : AudioManager.OnAudioFocusChangeListener {
    override fun onAudioFocusChange(focusChange: Int) {
        AudioHelper.reportAudioFocus(callback, focusChange, AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
    }
}

/*
 * Connects the platform AudioManager to JS callbacks. It reports the active output route and
 * playback state, requests and abandons audio focus, sets a stream volume from a percentage, and
 * subscribes to mode and communication device changes. Results return either as status code
 * strings or as JSON objects passed to the callback types, and the focus listeners share
 * reportAudioFocus. The focus request, legacy listener and both subscription listeners stay in
 * fields so that a later call with false unregisters the same object. One instance is shared
 * through Provider.getInstance, and subscription events run on its cached thread pool.
 */
package app.device

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import app.bridge.JsCallbackNotifierPrimary
import app.bridge.JsCallbackNotifierSecondary
import app.bridge.JsCallbackNotifierTertiary
import app.reporting.ErrorReporter
import com.google.gson.JsonObject
import java.util.concurrent.Executors
import kotlin.math.ceil

/**
 * Returned by getOutputDeviceType when no route is on or there is no AudioManager.
 */
private const val AUDIO_FOCUS_ERROR_NONE = "0"
/**
 * Status strings returned by setStreamVolumePercent: 210 fixed volume, 200 set, 204 not set, 212
 * refused on the vivo check.
 */
private const val AUDIO_FOCUS_ERROR_DENIED = "210"
private const val AUDIO_FOCUS_STATE_GRANTED = "200"
private const val AUDIO_FOCUS_STATE_FAILED = "204"
private const val AUDIO_PERMISSION_DENIED = "212"
/**
 * Sent once to a subscriber below API 31, where the mode and communication device listeners cannot
 * be registered.
 */
private const val AUDIO_MODE_DISABLED = "-312"
private const val AUDIO_COMM_DEVICE_DISABLED = "-313"

internal class AudioHelper(context: Context) {

    /**
     * Built together with focusRequest on the first API 26+ request and cleared together on
     * abandon; a new request is built only while both are null.
     */
    private var audioAttributes: AudioAttributes? = null
    private var focusRequest: AudioFocusRequest? = null
    /**
     * Kept so that abandonAudioFocus receives the same listener instance that was registered.
     */
    private var focusListener: LegacyAudioFocusListener? = null
    private var modeListener: AudioModeListener? = null
    private var communicationDeviceListener: CommunicationDeviceListener? = null
    /**
     * Null when the service is not an AudioManager; the methods then return defaults or do nothing
     * instead of throwing.
     */
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    /**
     * Executor on which mode and communication device listener events are delivered, off the
     * caller's thread.
     */
    private val executor = Executors.newCachedThreadPool()

    /**
     * Routes are checked in priority order: speaker, wired headset, SCO, A2DP. Returns "0" when
     * none is on or there is no AudioManager, and "" on error.
     */
    // The bridge's names for members below.
    fun getCommunicationDeviceType(): String = getOutputDeviceType()

    fun getStreamType(): Int = getAudioState()

    fun requestAudioFocus(audioFocus: Int, requestFocus: Boolean, willPauseWhenDucked: Boolean, usageHint: Int, callback: JsCallbackNotifierPrimary) =
        setAudioFocus(audioFocus, requestFocus, willPauseWhenDucked, usageHint, callback)

    fun setStreamVolume(streamType: Int, percentage: Int): String = setStreamVolumePercent(streamType, percentage)

    fun subscribeAudioMode(callback: JsCallbackNotifierSecondary, value: Boolean) = setAudioModeListener(callback, value)

    fun subscribeCommDevice(callback: JsCallbackNotifierTertiary, value: Boolean) = setCommunicationDeviceListener(callback, value)

    fun getOutputDeviceType(): String = audioManager?.run {
        try {
            when {
                isSpeakerphoneOn -> AudioDeviceInfo.TYPE_BUILTIN_SPEAKER.toString()
                isWiredHeadsetOn -> AudioDeviceInfo.TYPE_WIRED_HEADSET.toString()
                isBluetoothScoOn -> AudioDeviceInfo.TYPE_BLUETOOTH_SCO.toString()
                isBluetoothA2dpOn -> AudioDeviceInfo.TYPE_BLUETOOTH_A2DP.toString()
                else -> AUDIO_FOCUS_ERROR_NONE
            }
        } catch (t: Throwable) {
            loge(t)
            ""
        }
    } ?: AUDIO_FOCUS_ERROR_NONE

    // 3 while music is playing, 6 while Bluetooth SCO is on, otherwise 0
    fun getAudioState(): Int = audioManager?.run {
        // Music is checked first, so a Bluetooth SCO call with music playing still reports 3.
        when {
            isMusicActive -> 3
            isBluetoothScoOn -> 6
            else -> 0
        }
    } ?: 0

    /**
     * With requestFocus true, requests AUDIOFOCUS_GAIN and reports the resulting status with the
     * caller's audioFocus echoed back; if the AudioManager or request is null the status is null
     * and nothing is reported. With false, abandons the stored request or listener and clears it.
     * Any thrown error is reported and answered with a failed status, even when abandoning.
     */
    fun setAudioFocus(
        audioFocus: Int,
        requestFocus: Boolean,
        willPauseWhenDucked: Boolean,
        usageHint: Int,
        callback: JsCallbackNotifierPrimary
    ) {
        try {
            if (requestFocus) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The request is built once and then reused, so willPauseWhenDucked and
                    // callback from later calls take no effect until focus is abandoned.
                    if (audioAttributes == null && focusRequest == null) {
                        // Fixed voice communication speech attributes; usageHint is used only on
                        // the pre-26 path.
                        audioAttributes = AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build()
                        focusRequest = audioAttributes?.let {
                            AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setAudioAttributes(it)
                                .setAcceptsDelayedFocusGain(true)
                                .setWillPauseWhenDucked(willPauseWhenDucked)
                                .setOnAudioFocusChangeListener(
                                    AudioFocusRequestListener(this, callback)
                                )
                                .build()
                        }
                    }
                    // request focus
                    focusRequest?.run { audioManager?.requestAudioFocus(this) }
                } else {
                    // Below API 26 the listener is created once, and usageHint is passed as the
                    // stream type argument.
                    if (focusListener == null) {
                        focusListener = LegacyAudioFocusListener(this, callback)
                    }
                    // request focus
                    audioManager?.requestAudioFocus(
                        focusListener!!,
                        usageHint,
                        AudioManager.AUDIOFOCUS_GAIN
                    )
                }?.also { status ->
                    when (status) {
                        // Reports the caller's audioFocus value, not a platform focus change code.
                        AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> {
                            reportAudioFocus(
                                callback,
                                audioFocus,
                                AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                            )
                        }

                        // Delayed can only come from the API 26+ request, which accepts delayed
                        // gain; the later gain then arrives through AudioFocusRequestListener.
                        AudioManager.AUDIOFOCUS_REQUEST_DELAYED -> {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                reportAudioFocus(
                                    callback,
                                    audioFocus,
                                    AudioManager.AUDIOFOCUS_REQUEST_DELAYED
                                )
                            }
                        }

                        AudioManager.AUDIOFOCUS_REQUEST_FAILED -> {
                            reportAudioFocus(
                                callback,
                                audioFocus,
                                AudioManager.AUDIOFOCUS_REQUEST_FAILED
                            )
                        }
                    }
                }
            } else {

                // Clearing both fields after abandoning lets the next request rebuild with fresh
                // arguments and a fresh callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    focusRequest?.run { audioManager?.abandonAudioFocusRequest(this) }

                    audioAttributes = null
                    focusRequest = null

                } else {
                    focusListener?.run { audioManager?.abandonAudioFocus(this) }

                    focusListener = null
                }
            }
        } catch (t: Throwable) {
            ErrorReporter.getInstance().report(t)
            reportAudioFocus(callback, audioFocus, AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        }
    }

    /**
     * Converts a percentage to a volume index for the stream and sets it with no flags. Example:
     * max 15 at 50 percent gives ceil(7.5) = 8, and 150 percent gives 15. A zero or negative
     * percentage, a missing AudioManager or a zero max returns "204".
     */
    fun setStreamVolumePercent(streamType: Int, percentage: Int): String {
        try {
            val max = audioManager?.getStreamMaxVolume(streamType)
            // Checked before the volume is touched, so on these devices the call always returns
            // "212" and sets nothing.
            if (Build.MANUFACTURER == "vivo" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                return AUDIO_PERMISSION_DENIED
            if (max != null && max != 0 && percentage > 0) {
                val vol: Int = when (percentage) {
                    // Only values above 100 reach this branch, because percentage > 0 is already
                    // required; they are capped at max.
                    !in 1..100 -> max
                    else -> ceil(percentage * 0.01 * max).toInt()
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A fixed-volume device returns "210" before setStreamVolume is called.
                    if (audioManager?.isVolumeFixed ?: true)
                        return AUDIO_FOCUS_ERROR_DENIED
                }
                audioManager?.setStreamVolume(streamType, vol, 0)
                return AUDIO_FOCUS_STATE_GRANTED
            }
            return AUDIO_FOCUS_STATE_FAILED
        } catch (t: Throwable) {
            loge(t)
            return AUDIO_FOCUS_STATE_FAILED
        }
    }

    /**
     * True replaces any earlier mode listener with one for the new callback, and false unregisters
     * it. Below API 31 the callback instead receives audioMode "-312" once, whatever value is.
     */
    fun setAudioModeListener(callback: JsCallbackNotifierSecondary, value: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            when (value) {
                true -> AudioModeListener(this, callback).apply {
                    // Removing the old listener first keeps at most one registered, so subscribing
                    // twice does not deliver each change twice.
                    modeListener?.let { audioManager?.removeOnModeChangedListener(it) }
                    modeListener = this
                    audioManager?.addOnModeChangedListener(executor, this)
                }

                else -> {
                    modeListener?.run { audioManager?.removeOnModeChangedListener(this) }
                    modeListener = null
                }
            }
        } else {
            try {
                JsonObject().apply {
                    addProperty("audioMode", AUDIO_MODE_DISABLED)
                }.also(callback::invoke)
            } catch (t: Throwable) {
                /*Do nothing*/
            }
        }
    }

    /**
     * Works like setAudioModeListener but for communication device changes, sending "-313" below
     * API 31.
     */
    fun setCommunicationDeviceListener(callback: JsCallbackNotifierTertiary, value: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            when (value) {
                true -> CommunicationDeviceListener(this, callback).apply {
                    communicationDeviceListener?.let { audioManager?.removeOnCommunicationDeviceChangedListener(it) }
                    communicationDeviceListener = this
                    audioManager?.addOnCommunicationDeviceChangedListener(executor, this)
                }

                else -> {
                    communicationDeviceListener?.run { audioManager?.removeOnCommunicationDeviceChangedListener(this) }
                    communicationDeviceListener = null
                }
            }
        } else {
            try {
                JsonObject().apply {
                    addProperty("communicationDevice", AUDIO_COMM_DEVICE_DISABLED)
                }.also(callback::invoke)
            } catch (t: Throwable) {
                /*Do nothing*/
            }
        }
    }

    /**
     * Keeps one shared AudioHelper; the AudioManager comes from the context of the first call, and
     * contexts passed later are ignored.
     */
    companion object Provider {
        @Volatile
        private var instance: AudioHelper? = null

        fun getInstance(context: Context): AudioHelper = synchronized(this) {
            instance ?: AudioHelper(context).also { instance = it }
        }

        /**
         * Sends {audioFocus, requestStatus} to the callback and swallows anything the callback
         * throws, so reporting never throws out of a listener or out of setAudioFocus.
         */
        fun reportAudioFocus(callback: JsCallbackNotifierPrimary, audioFocus: Int, requestStatus: Int) {
            try {
                JsonObject().apply {
                    addProperty("audioFocus", audioFocus)
                    addProperty("requestStatus", requestStatus)
                }.also(callback::invoke)
            } catch (t: Throwable) {
                /*Do nothing*/
            }
        }
    }
}

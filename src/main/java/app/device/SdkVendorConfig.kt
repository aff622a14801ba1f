package app.device

import app.bitrate.SessionPrefs
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

object SdkVendorConfig {
    val initialized = AtomicBoolean(false)
    var sessionId = ""
    // Function to generate a session ID if it doesn't already exist or a new one is requested
    fun generateSessionId(shouldGenerate: Boolean): String {
        if (sessionId.isEmpty() || shouldGenerate) {
            sessionId = UUID.randomUUID().toString()
        }
        return sessionId
    }

    // Enum representing available vendor SDKs
    enum class Vendor {
        SYVEVIA, BELRABEX
    }


    // Function to configure session settings based on the selected vendor.
    fun applyVendorSettings(vendor: Vendor) {
        when (vendor) {
            Vendor.SYVEVIA -> {
                SessionPrefs.setDtflFaceDetectionFail(true)
                SessionPrefs.setFaceDetectionFail(false)
            }

            Vendor.BELRABEX -> {
                SessionPrefs.setFaceDetectionFail(true)
                SessionPrefs.setDtflFaceDetectionFail(false)
            }
        }
    }

}

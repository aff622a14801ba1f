package app.dispatch

import kyc.aadhaar.AadhaarJsBridge

/**
 * kind selects the branch, and target must have the type that branch casts to. A mismatch throws
 * ClassCastException when the runnable runs.
 */
class ActionRunnable(val target: Any, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val preview = target as CameraPreview
                try {
                    // Any failure while attaching the touch listener is swallowed, so the runnable
                    // never throws from this branch.
                    preview.textureView.setOnTouchListener(preview.touchListener)
                } catch (e: Throwable) {
                }
            }
            else -> (target as AadhaarJsBridge).host.refresh()
        }
    }
}

/** The bridge's host: the web fragment that listens to it. */
private val AadhaarJsBridge.host: AadhaarJsBridge.AadhaarCallback
    get() = listener

/** The page's download button was clicked: the host resets its loading state (onReset). */
private fun AadhaarJsBridge.AadhaarCallback.refresh() = onReset()

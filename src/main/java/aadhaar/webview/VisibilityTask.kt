package aadhaar.webview

import android.view.View
import app.databinding.PaperlessBaseBinding

/**
 * Runnable that makes exactly one container visible. It never hides anything.
 */
class VisibilityTask(
    private val binding: PaperlessBaseBinding,
    private val kind: Int
) : Runnable {

    override fun run() {
        // Kind 0 reveals the main container, any other kind the optional container
        when (kind) {
            0 -> {
                binding.container.visibility = View.VISIBLE
            }

            else -> {
                // secondaryContainer is nullable. When it is absent, this kind changes nothing.
                binding.secondaryContainer?.let {
                    it.visibility = View.VISIBLE
                }
            }
        }
    }
}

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
                // Kind 1 reveals the full-screen loader.
                binding.progressLayout.let {
                    it.visibility = View.VISIBLE
                }
            }
        }
    }
}

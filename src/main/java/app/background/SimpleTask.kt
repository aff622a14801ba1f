/*
 * Hides the container of the given binding; type is ignored because only the default branch
 * exists.
 */
package app.background

import android.view.View
import app.databinding.PaperlessBaseBinding

class SimpleTask(
    val target: Any?,
    val type: Int
) : Runnable {
    public override fun run() {
        when (type) {
            else -> {
                // target must be a PaperlessBaseBinding whatever the type, or the cast throws.
                val binding = target as PaperlessBaseBinding
                val container = binding.container
                // Only a visible container gets hidden.
                if (container != null && container.visibility == View.VISIBLE) {
                    container.visibility = View.GONE
                }
            }

        }
    }
}

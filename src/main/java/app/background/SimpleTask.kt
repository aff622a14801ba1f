package app.background

import android.view.View
import app.databinding.PaperlessBaseBinding

/**
 * There is no branch for 1, so type 1 goes to the last branch along with any unknown code.
 */
class SimpleTask(
    val target: Any?,
    val type: Int
) : Runnable {
    public override fun run() {
        when (type) {
            else -> {
                val binding = target as PaperlessBaseBinding
                val container = binding.container
                // 0 is View.VISIBLE, so only a visible container gets hidden.
                if (container != null && container.visibility == 0) {
                    container.visibility = View.GONE
                }
            }

        }
    }
}

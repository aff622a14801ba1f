package app.background

import android.view.View
import app.databinding.PaperlessBaseBinding
import appconfig.SettingsLoader
import capture.CaptureQueue
import storage.SqlExecutor

/**
 * There is no branch for 1, so type 1 goes to the last branch along with any unknown code.
 */
class SimpleTask(
    val target: Any?,
    val type: Int
) : Runnable {
    public override fun run() {
        when (type) {
            0 -> {
                (target as ConsentActivity).nextVersion()
            }

            2 -> {
                (target as CaptureQueue).process()
            }

            3 -> {
                target as SqlExecutor
                throw NullPointerException()
            }

            4 -> {
                androidx.work.impl.background.systemalarm.c_2.d(target as androidx.work.impl.background.systemalarm.c_2)
            }

            5 -> {
                val callback = target as SettingsLoader.Callback
                callback.onError()
            }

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

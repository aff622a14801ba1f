package app.background

import androidx.room.MultiInstanceInvalidationClient
import com.caltevex.android.webview.WebViewActivity
import java.util.Arrays

/**
 * kind selects the branch, and owner and argument must match the casts in that branch.
 */
class MultiTaskRunnable(val kind: Int, val owner: Any, val argument: Any) : Runnable {

    override fun run() {
        when (kind) {
            4 -> { val client = owner as MultiInstanceInvalidationClient; val tableNames = argument as Array<String>
                val tracker = client.invalidationTracker
                // Observers get a copy, so later changes to the caller's array do not reach them.
                val tables = Arrays.copyOf(tableNames, tableNames.size)
                // Remote observers are skipped, so an invalidation is not sent back to the service.
                tracker.notifyObserversByTableNames(*tables)
            }
            else -> { val activity = owner as WebViewActivity; val key = argument as String
                activity.showMessage(activity.getLocalizedString(key))
            }
        }
    }
}

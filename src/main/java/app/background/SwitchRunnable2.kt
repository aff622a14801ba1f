package app.background

import com.caltevex.android.webview.WebViewActivity
import app.nortarel.AadhaarWebViewFragment
import permissions.PermissionsRecheckFragment

/**
 * Runnable over a single captured object; [opcode] selects the work done.
 */
class SwitchRunnable2(val target: Any, val opcode: Int) : Runnable {
    override fun run() {
        when (opcode) {
            5 -> {
                val fragment = target as AadhaarWebViewFragment
                // The refresh runs only while the fragment is attached and still has a view.
                if (fragment.activity != null && fragment.view != null) {
                    fragment.startAadhaarFlow(true)
                }
            }
            else -> {
                val activity = target as WebViewActivity
                // No fragment is shown on an activity that is finishing or destroyed.
                if (activity.isFinishing || activity.isDestroyed) return
                activity.addFragment(PermissionsRecheckFragment())
            }
        }
    }
}

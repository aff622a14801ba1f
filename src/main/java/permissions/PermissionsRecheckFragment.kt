/*
 * Shows a permission re-check screen whose content depends on the hosting activity. Under
 * WebViewActivity it hides the web browser and shows the container. It may show a cancel button,
 * depending on a feature config. It picks its text by whether READ_SMS is still missing and
 * whether a rationale may be shown. Under PermissionsActivity it shows fixed localized texts with
 * a "back" button. The OK button finishes WebViewActivity or calls
 * PermissionsActivity.performAction. onDestroyView undoes the visibility swap and clears the
 * binding, which is non-null only between onCreateView and onDestroyView.
 */
package permissions

import localization.LocalizedStrings
import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.caltevex.android.R
import com.caltevex.android.permissions.PermissionsActivity
import com.caltevex.android.webview.WebViewActivity
import app.databinding.ConfirmDialogBaseBinding
import aadhaar.webview.DelegatingClickListener
import androidx.core.content.ContextCompat
import app.config.AnalyticsTracker

class PermissionsRecheckFragment : Fragment() {
    /**
     * Every later access uses safe calls, so any view update after onDestroyView does nothing.
     */
    var binding: ConfirmDialogBaseBinding? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_permissions_recheck, container, false)
        return binding!!.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The analytics event is logged before the activity check. If logging throws, the method
        // returns before any text, button or listener is set up.
        val isWebView = try {
            AnalyticsTracker.logEvent("app_permissions", "", "",
                    eventName = "permission_req_displayed")
            activity is WebViewActivity
        } catch (e: Throwable) {
            return
        }
        try {
            if (isWebView) {
                val webViewActivity = activity as WebViewActivity
                if (webViewActivity.binding?.webBrowser?.visibility == View.VISIBLE) {
                    webViewActivity.binding?.webBrowser?.visibility = View.GONE
                }
                if (webViewActivity.binding?.flContainerBase?.visibility == View.GONE) {
                    webViewActivity.binding?.flContainerBase?.visibility = View.VISIBLE
                }

                // Walk the nested feature config along the slash-separated path
                var config: Any? = AnalyticsTracker.getConfigMap("featureset")
                // If a level is not a Map, config keeps its current value. If a key is missing,
                // config becomes null. For example, if "pdcr" maps to a string, the cast below
                // yields null and the exit button stays off.
                for (key in "pdcr/denialScreen/exitButton".split('/')) {
                    if (config is Map<*, *>) {
                        config = config[key]
                    }
                }
                val exitButtonConfig = config as? Map<*, *>
                // A missing or non-Boolean "isEnabled" counts as false, so the cancel button keeps
                // its layout defaults.
                val isEnabled = (exitButtonConfig ?: emptyMap<Any?, Any?>())["isEnabled"] as? Boolean ?: false
                if (isEnabled) {
                    binding?.cancelButton?.isAllCaps = false
                    binding?.cancelButton?.visibility = View.VISIBLE
                    binding?.cancelButton?.setOnClickListener(DelegatingClickListener(webViewActivity, 1))
                }

                binding?.okButton?.isAllCaps = false

                //set the title strings
                binding?.hintText?.text = LocalizedStrings.resolve()
                        .localize(webViewActivity.applicationContext, "permissions_settings_title")
                // The list holds READ_SMS only when it is not granted. It stays empty when
                // READ_SMS is granted or the check throws.
                val permissions = arrayListOf<String>()
                try {
                    if (ContextCompat.checkSelfPermission(webViewActivity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED)
                        permissions.add(Manifest.permission.READ_SMS)
                } catch (ex: Exception) {
                }
                // all() on an empty list is true, so a granted READ_SMS also takes the first
                // branch. Example: READ_SMS is denied and shouldShowRequestPermissionRationale
                // returns false, so this is false. The message is then shown and the button reads
                // "enable_permissions_in_settings".
                val has_user_denied = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions.all { shouldShowRequestPermissionRationale(it) }
                if (has_user_denied) {
                    binding?.messageText?.visibility = View.GONE
                    binding?.okButton?.text = LocalizedStrings.resolve()
                            .localize(webViewActivity.applicationContext, "enable_permissions_in_settings_pre_30")
                } else {
                    binding?.messageText?.visibility = View.VISIBLE
                    binding?.messageText?.text = LocalizedStrings.resolve()
                            .localize(webViewActivity.applicationContext, "permissions_settings_message")
                    binding?.okButton?.text = LocalizedStrings.resolve()
                            .localize(webViewActivity.applicationContext, "enable_permissions_in_settings")
                }
            }
            else if (activity is PermissionsActivity) {
                val permissionsActivity = activity as PermissionsActivity
                binding?.hintText?.text = LocalizedStrings.resolve()
                        .localize(permissionsActivity.applicationContext, "permissions_title")
                binding?.messageText?.text = LocalizedStrings.resolve()
                        .localize(permissionsActivity.applicationContext, "permissions_recheck_message_2")
                binding?.titleText?.text = LocalizedStrings.resolve()
                        .localize(permissionsActivity.applicationContext, "permissions_recheck_message_3")
                binding?.okButton?.text = LocalizedStrings.resolve()
                        .localize(permissionsActivity.applicationContext, "back")
            }
            // The activity is read again at click time. Under any other host activity, the click
            // does nothing.
            binding?.okButton?.setOnClickListener {
                when (val currentActivity = activity) {
                    is WebViewActivity -> currentActivity.finish()
                    is PermissionsActivity -> currentActivity.performAction(DEFAULT_FLAG)
                }
            }
        } catch (e: Throwable) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            // Reverses the browser/container swap made in onActivityCreated, only for
            // WebViewActivity hosts.
            when (activity) {
                is WebViewActivity -> {
                    val webViewActivity = activity as WebViewActivity
                    if (webViewActivity.binding?.webBrowser?.visibility == View.GONE) {
                        webViewActivity.binding?.webBrowser?.visibility = View.VISIBLE
                    }
                    if (webViewActivity.binding?.flContainerBase?.visibility == View.VISIBLE) {
                        webViewActivity.binding?.flContainerBase?.visibility = View.GONE
                    }
                }
            }
            // Drops the view binding once the view is gone.
            binding = null
        } catch (e: Throwable) {
        }
    }

    companion object {
        /**
         * The value passed to PermissionsActivity.performAction when the OK button is tapped.
         */
        const val DEFAULT_FLAG = 0
    }
}

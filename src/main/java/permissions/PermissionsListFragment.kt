/*
 * Shows a permissions screen that, on each resume, lists the labeled permissions not yet granted
 * and, when none remain, closes the host with RESULT_OK through PermissionsFinisher. Setup in
 * onActivityCreated wires the buttons and turns the localized privacy and terms words inside the
 * footer into clickable spans whose taps come back to onSpanClicked. It also reads the initial
 * checkbox state from nested remote feature config. The checked flag is state shared with
 * updateCheckboxState, which restyles the checkbox and the secondary button from it. The binding
 * exists only between onCreateView and onDestroyView, so later callbacks go through null checks,
 * and the host must be a PermissionsActivity.
 */
package permissions

import android.content.pm.PackageManager
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.EventLogger
import app.bitrate.SessionPrefs
import app.config.AnalyticsTracker
import app.config.RemoteConfig
import app.permissions.PermissionLabels
import app.databinding.PermissionBaseBinding
import localization.LocalizedStrings
import recycler.PermissionsAdapter
import tracking.PermissionTracker
import app.device.LinkSpan as ClickableWordSpan
import app.device.PermissionHelper
import com.caltevex.android.R
import com.caltevex.android.helper.browserhelper.KbBrowserActivity
import com.caltevex.android.permissions.PermissionsActivity
import com.caltevex.android.permissions.permissionsrecycler.PermissionsObject

class PermissionsListFragment : Fragment(), ClickableWordSpan.SpanClickListener {

    /**
     * Assigned in onCreateView and cleared in onDestroyView, so view work elsewhere must tolerate
     * null.
     */
    var binding: PermissionBaseBinding? = null
    /**
     * Rebuilt on every onResume and replaced by a deduplicated copy before reaching the adapter.
     */
    var permissions = ArrayList<PermissionsObject>()

    /**
     * Toggled by menuButton and read by updateCheckboxState to pick every style.
     */
    var checked = false
    var tracker: PermissionTracker? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PermissionBaseBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the destroyed views be collected, and later callbacks see
        // null and skip view work.
        binding = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        tracker = PermissionTracker()
        binding?.secondaryButton?.setOnClickListener {
            val activity = activity

            // A detached fragment has a null activity, so the click does nothing; otherwise the
            // cast requires a PermissionsActivity.
            if (activity?.packageManager != null) {
                PermissionHelper.requestPermissions(activity as PermissionsActivity)
                trackPermissionClick("permission_popup", "cta_click")
            }
        }

        binding?.primaryButton?.setOnClickListener {
            // Closes with RESULT_OK at once, without requesting any permission.
            PermissionsFinisher(activity as PermissionsActivity).finishWithResult()
        }
        // Each word gets a span only where it appears verbatim inside the localized tnc_string.
        val list = listOf(
            localizedString("privacy_policy"),
            localizedString("terms_of_service")
        )
        // Without LinkMovementMethod the spans would not receive taps.
        binding?.footerText?.movementMethod = LinkMovementMethod.getInstance()
        val tncString = localizedString("tnc_string")
        if (binding != null && binding!!.footerText != null) {
            val footerText = binding!!.footerText
            val spanContext = context!!
            // Every occurrence of each clickable word becomes a span that reports back to this fragment
            val builder = SpannableStringBuilder(tncString)
            // For "Terms" in "Terms and Terms", the first match is 0 with span [0,5), the search
            // resumes at 5 and finds 10 with span [10,15), and then -1 ends the loop.
            for (word in list) {
                var start = tncString.indexOf(word)
                while (start != -1) {
                    val end = start + word.length
                    // A tap on the span calls onSpanClicked with this word.
                    builder.setSpan(ClickableWordSpan(word, spanContext, this), start, end, 0)
                    start = tncString.indexOf(word, end)
                }
            }
            // The SPANNABLE buffer type keeps the spans attached to the displayed text.
            footerText.setText(builder, TextView.BufferType.SPANNABLE)
        }

        // Walks the nested feature set along the path to the checkbox settings
        var featureSet: Any? = AnalyticsTracker.getConfigMap("featureset")
        // Each step descends only while the current value is a map, so {"pdcr":{"checkbox":{...}}}
        // yields the inner map, and a missing level leaves null, which later steps skip.
        for (part in "pdcr/checkbox".split('/')) {
            if (featureSet is Map<*, *>) {
                featureSet = featureSet[part]
            }
        }
        val checkboxConfig = featureSet as? Map<*, *>
        // A missing map, a missing key or a non-numeric value all fall back to 0.
        val isEnabled = (checkboxConfig ?: emptyMap<Any?, Any?>())["isEnabled"] as? Number ?: 0
        checked = SessionPrefs.isEnabledForMode(isEnabled.toInt())
        updateCheckboxState()

        binding?.menuButton?.setOnClickListener {
            // Only the local flag changes, and nothing is written back to SessionPrefs.
            checked = !checked
            updateCheckboxState()
        }
    }

    /**
     * Logs a fixed action and category with actionType as the label and needs an attached context.
     */
    fun trackPermissionClick(screenType: String, actionType: String) {
        EventLogger.logEvent(
            context!!, SessionPrefs.getUserId(), mapOf(
                Pair("action", "app_permissions"), Pair(
                    "category", "pddb_clicked"
                ), Pair("label", actionType)
            )
        )
    }

    fun updateCheckboxState() {
        // Returns quietly once the view is gone, for example after onDestroyView.
        if (binding == null) return

        val checkbox = binding!!.menuButton
        val permissionButton = binding!!.secondaryButton

        // The checkbox image, text color and background each switch between a checked and an
        // unchecked style, and the click listener stays the same.
        if (checked) checkbox.setImageDrawable(resources.getDrawable(R.drawable.checkox_checked_black))
        else checkbox.setImageDrawable(resources.getDrawable(R.drawable.checkbox_unchecked_yellow))

        if (checked) permissionButton.setTextColor(ContextCompat.getColor(context!!, R.color.black_191919))
        else permissionButton.setTextColor(
            ContextCompat.getColor(
                context!!,
                R.color.disabled_button_text
            )
        )

        if (checked) permissionButton.setBackgroundResource(R.drawable.rounded_button)
        else permissionButton.setBackgroundResource(R.drawable.rounded_disabled_button)
    }

    /**
     * Resolves through the LocalizedStrings singleton with the application context, so the
     * fragment must be attached.
     */
    private fun localizedString(key: String): String {
        val appContext = context!!.applicationContext
        return LocalizedStrings.getInstance().getString(appContext, key)
    }

    override fun onResume() {
        super.onResume()
        binding?.secondaryButton?.isEnabled = true
        // Cleared so each resume rebuilds from the current grant state instead of appending.
        permissions.clear()

        for (entry in PermissionLabels.labels.entries) {
            // The host must be a PermissionsActivity
            activity as PermissionsActivity
            val key = entry.key
            val hostActivity = activity!!
            // Keys serve as permission names for checkSelfPermission, and values serve as string
            // keys for the row text and icon.
            val permGranted = when (key) {
                // These entries are always listed as not granted
                "installed_apps", "camera", "mobile_and_email", "microphone" -> false
                else -> {
                    ContextCompat.checkSelfPermission(hostActivity, key) == PackageManager.PERMISSION_GRANTED
                }
            }

            if (!permGranted) {
                val mappedLabelKey = entry.value
                // A value "location" gives the localized "location" with its first letter
                // capitalized, the subtitle "location_subtitle" and the icon "ic_location".
                permissions.add(PermissionsObject().apply {
                    title =
                        localizedString(mappedLabelKey).replaceFirstChar { it.titlecase() }
                    subTitle = localizedString("${mappedLabelKey}_subtitle")
                    icon = "ic_$mappedLabelKey"
                })
            }
        }

        if (permissions.isNotEmpty()) {
            // Several keys can yield the same localized title, and distinctBy keeps the first of
            // each in labels order.
            permissions = ArrayList(permissions.distinctBy { it.title })
            binding?.bodyText?.text = localizedString("permissions_header")
            binding?.recyclerView?.adapter =
                PermissionsAdapter(activity!!.applicationContext, this.permissions)
            binding?.recyclerView?.layoutManager = LinearLayoutManager(requireContext())

        } else {
            // With nothing left to ask for, the screen closes with RESULT_OK directly.
            val activity = activity as PermissionsActivity
            val callback = PermissionsFinisher(activity)
            callback.finishWithResult()
        }
    }

    override fun onSpanClicked(spanText: String) {
        // An empty remote base URL falls back to a default host, and both links append their path
        // to it.
        val baseUrl = RemoteConfig.getBaseUrl().ifEmpty { "https://web.example/" }
        // The span text is compared with freshly localized text, and any word other than the
        // privacy one opens the terms page.
        when (spanText) {
            localizedString("privacy_policy") -> KbBrowserActivity.Launcher.open(
                context,
                baseUrl + "store/privacypolicy?mobileWeb=true"
            )

            else -> KbBrowserActivity.Launcher.open(
                context,
                baseUrl + "store/tnc?mobileWeb=true"
            )
        }
    }
}

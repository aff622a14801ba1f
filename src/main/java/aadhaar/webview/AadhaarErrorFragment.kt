/*
 * Shows a full-screen error page for the Aadhaar flow and routes the user's next step. Arguments
 * supply the error type and message when the fragment is attached. onViewCreated then fills the
 * texts by type, and bindErrorContent handles the three account-state errors, which also get an
 * image, a back button label and an optional link. Both click targets end either in onBackClicked
 * or in the listener. When the host activity implements ErrorListener it decides whether to retry
 * or close; without one the fragment finishes the activity itself. The binding exists only between
 * onCreateView and onDestroyView.
 */
package aadhaar.webview

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import app.databinding.ErrorPageBaseBinding
import app.config.AnalyticsTracker
import app.bitrate.SessionPrefs
import localization.LocalizedStrings

import com.caltevex.android.R
import com.caltevex.android.nortarel.NortarelActivity

class AadhaarErrorFragment : Fragment() {

    /**
     * Set only in onAttach, and only when the host context implements ErrorListener; null means
     * standalone mode for onBackClicked and the icon handler.
     */
    var listener: ErrorListener? = null
    /**
     * Non-null only while the view exists; every use goes through binding?. so calls after
     * onDestroyView do nothing.
     */
    var binding: ErrorPageBaseBinding? = null

    /**
     * Kept when there are no arguments or no "errorType" string.
     */
    var errorType: ErrorType = ErrorType.NOT_REACHABLE
    var errorMessage: String = ""

    /**
     * Picks which texts fill the page in onViewCreated and, in onBackClicked, whether the listener
     * is told to dismiss or to retry.
     */
    enum class ErrorType {
        NOT_REACHABLE,
        MOBILE_NOT_LINKED,
        CANCELED,
        SUSPENDED,
        OTP_MAX_GEN,
        GENERIC
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * onRetry and onDismiss are the only ways this fragment reports the user's choice back to its
     * host.
     */
    interface ErrorListener {
        fun onRetry()

        fun onDismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ErrorListener) {
            listener = context
        }
        // Arguments are read here, before onCreateView, so errorType and errorMessage are set by
        // the time onViewCreated branches on them.
        arguments?.let {
            // The stored string must be an exact ErrorType name such as "SUSPENDED"; any other
            // non-null value makes valueOf throw IllegalArgumentException.
            errorType =
                ErrorType.valueOf(it.getString("errorType") ?: ErrorType.NOT_REACHABLE.name)
            errorMessage = it.getString("errorMessage") ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ErrorPageBaseBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.run {
            // Applies any pending binding expressions now, before the texts below are set
            // directly.
            executePendingBindings()
            // Without a context no text is filled, but the click handlers below are still set.
            context?.let { ctx ->
                when (errorType) {
                    // Only the two texts change here; image, button label and link keep their
                    // layout defaults.
                    ErrorType.NOT_REACHABLE -> {
                        description.text = LocalizedStrings.getInstance()
                            .getString(ctx.applicationContext, "website_not_reachable")
                        subtitle.text = LocalizedStrings.getInstance()
                            .getString(ctx.applicationContext, "website_not_reachable_subtitle")

                    }

                    // The three account-state errors share bindErrorContent, each passing its own
                    // image, three string keys and the page the link opens.
                    ErrorType.MOBILE_NOT_LINKED -> {
                        bindErrorContent(
                            ctx,
                            R.drawable.ic_aadhaar_unlink,
                            "aadhaar_mobile_not_linked",
                            "aadhaar_mobile_not_linked_description",
                            "aadhaar_mobile_not_linked_know_more",
                            "https://uidai.gov.in/my-aadhaar/about-your-aadhaar/updating-data-on-aadhaar.html"
                        )
                    }

                    ErrorType.CANCELED -> {
                        bindErrorContent(
                            ctx,
                            R.drawable.ic_aadhaar_re_enroll,
                            "aadhaar_not_enrolled",
                            "aadhaar_not_enrolled_description",
                            "visit_aadhaar_website",
                            "https://uidai.gov.in/"
                        )
                    }

                    ErrorType.SUSPENDED -> {
                        bindErrorContent(
                            ctx,
                            R.drawable.ic_aadhaar_inactive,
                            "aadhaar_not_active",
                            "aadhaar_not_active_description",
                            "visit_aadhaar_website",
                            "https://uidai.gov.in/"
                        )
                    }

                    ErrorType.OTP_MAX_GEN -> {
                        description.text = LocalizedStrings.getInstance()
                            .getString(ctx.applicationContext, "maximum_otp_generated")
                        subtitle.text = LocalizedStrings.getInstance()
                            .getString(ctx.applicationContext, "maximum_otp_description")
                    }

                    ErrorType.GENERIC -> {
                        // A blank message falls back to a localized generic text, and the exact
                        // English default message is swapped for its localized version. Any other
                        // message is shown as given; for example, a server text "Invalid OTP"
                        // appears unchanged.
                        description.text = if (errorMessage.isNullOrBlank()) {
                            LocalizedStrings.getInstance()
                                .getString(ctx.applicationContext, "aadhaar_generic_issue")
                        } else {
                            if (errorMessage == "Something went wrong. Please try again") {
                                LocalizedStrings.getInstance()
                                    .getString(ctx.applicationContext, "something_went_wrong")
                            } else {
                                errorMessage
                            }
                        }
                        // Generic errors show only one line of text.
                        subtitle.visibility = View.GONE
                    }
                }
            }

            // With a listener the close icon always dismisses, whatever the type, unlike
            // onBackClicked, which may retry; without one it behaves like the button.
            icon.setOnClickListener {
                if (listener == null) onBackClicked() else listener?.onDismiss()
            }

            button.setOnClickListener { onBackClicked() }
        }
    }

    /**
     * With no listener, an NortarelActivity closes the flow and any other activity just finishes.
     * With a listener, the three account-state errors dismiss and every other type retries.
     */
    fun onBackClicked() {
        if (listener == null) {
            // Standalone mode
            activity?.let { act ->
                if (act is NortarelActivity) {
                    NortarelActivity.finishWithResult(act)
                } else {
                    act.finish()
                }
            }
            return
        }

        // Example: SUSPENDED calls onDismiss, while NOT_REACHABLE, OTP_MAX_GEN or GENERIC call
        // onRetry.
        when (errorType) {
            ErrorType.MOBILE_NOT_LINKED,
            ErrorType.CANCELED,
            ErrorType.SUSPENDED -> listener?.onDismiss()

            else -> listener?.onRetry()
        }
    }


    /**
     * Fills the layout for an account-state error: the image with its padding removed, the title
     * into description, the description into subtitle, and the button labelled with the "back"
     * string. The know-more link is shown only when SessionPrefs.isEnabledForMode accepts the
     * "mobileNotLinkedKnowMore" number; otherwise the title view keeps its layout visibility.
     */
    fun bindErrorContent(
        ctx: Context,
        imageRes: Int,
        titleKey: String,
        descriptionKey: String,
        knowMoreKey: String,
        knowMoreLink: String
    ) {
        binding?.run {
            this@run.image.setImageResource(imageRes)
            this@run.image.setPadding(0, 0, 0, 0)
            (LocalizedStrings.getInstance().getString(ctx, titleKey)).also { this@run.description.text = it }
            (LocalizedStrings.getInstance().getString(ctx, descriptionKey)).also {
                this@run.subtitle.text = it
            }
            (
                    LocalizedStrings.getInstance().getString(ctx, "back")).also { text ->
                this@run.button.text = text
            }
            // Walk the "okycConfig" path inside the "configs" value
            var featureUsageConfig: Any? = AnalyticsTracker.getConfigMap("configs")
            // The path has one segment, so this loop does a single lookup; a non-map value is left
            // as is and then rejected by the as? cast below.
            for (pathKey in "okycConfig".split('/')) {
                if (featureUsageConfig is Map<*, *>) {
                    featureUsageConfig = featureUsageConfig[pathKey]
                }
            }
            val featureUsageMap = featureUsageConfig as? Map<*, *>
            // A missing config, a non-map or a non-numeric value all give 1, while {"okycConfig":
            // {"mobileNotLinkedKnowMore": 0}} gives 0. A value such as 2.7 is truncated to 2 by
            // toInt.
            val isAadhaarRedirectToPaperless =
                ((featureUsageMap ?: emptyMap<Any?, Any?>())["mobileNotLinkedKnowMore"]
                        as? Number ?: 1).toInt()

            if (SessionPrefs.isEnabledForMode(isAadhaarRedirectToPaperless)) {
                LocalizedStrings.getInstance()
                    .getString(ctx.applicationContext, knowMoreKey).also { text ->
                        this@run.title.text = text
                    }
                this@run.title.run {
                    // The underline is or-ed into the existing flags, so other paint flags stay
                    // set.
                    paintFlags = paintFlags or android.graphics.Paint.UNDERLINE_TEXT_FLAG
                    visibility = View.VISIBLE
                    // The listener holds this fragment and the link, and opens the link on tap.
                    setOnClickListener(
                        KnowMoreClickListener(this@AadhaarErrorFragment, knowMoreLink)
                    )
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held while the fragment
        // instance lives on, for example on the back stack.
        binding = null
    }
}

/*
 * The fragment runs an Aadhaar download flow whose events arrive as WebMessageBridge.Listener and
 * NortaRelUploadFragment callbacks, and it shows them in two overlays of a data-bound layout:
 * overlayOtp holds the Aadhaar number, captcha and consent box, and overlayBottom holds the OTP
 * and share code. Text watchers call updateButtonState so the submit buttons turn on only once
 * each field has the required length. Results go to the host through the UploadCallbacks listener,
 * and analytics go through sendEvent. The host must be a NortarelActivity implementing
 * UploadCallbacks, and the arguments must carry USER_ID. Because binding is null once the view is
 * destroyed, each UI helper returns early without it, and many view changes are posted through
 * runOnUiThread.
 */
package app.nortarel

import analytics.InputSource
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import app.device.loge
import androidx.databinding.DataBindingUtil
import app.background.AadhaarCaptchaRunnable
import app.background.DispatchTask
import app.background.SwitchRunnable2
import app.bitrate.BitRateSamplingManager
import app.config.RemoteConfig
import app.device.FileValidator
import app.device.PermissionHelper
import app.dispatch.DispatchRunnable
import app.dispatch2.SwitchRunnable
import app.async.DeferredCall
import localization.LocalizedStrings
import aadhaar.webview.AadhaarErrorFragment
import aadhaar.webview.NortaRelUploadFragment
import aadhaar.webview.VisibilityTask
import com.google.android.material.snackbar.Snackbar
import com.caltevex.android.R
import com.caltevex.android.nortarel.NortarelActivity
import androidx.core.content.ContextCompat
import app.databinding.PaperlessBaseBinding
import kyc.aadhaar.AadhaarFlowView
import update.PasswordTextWatcher
import app.reporting.ErrorReporter
import androidx.core.view.ViewCompat
import java.io.File
import java.lang.ref.WeakReference

/**
 * Aadhaar eKYC Fragment
 * Drives the web flow for downloading Aadhaar
 */
class AadhaarWebViewFragment : NortaRelUploadFragment(), WebMessageBridge.Listener {

    // ---------------- Views ----------------
    var binding: PaperlessBaseBinding? = null
    /**
     * Taken from the USER_ID argument in onCreate, which throws when the argument is missing, so
     * it is non-null after onCreate.
     */
    var userId: String? = null
    /**
     * Counts restarts made through onRetry2; after three it goes back to DEFAULT_INDEX and the
     * next press shows a timeout message.
     */
    private var restartCount = 0

    val TAG = AadhaarWebViewFragment::class.java.getName()

    // ---------------- Keywords & Config ----------------
    val errorKeywords: LinkedHashMap<String, List<String>> = LinkedHashMap()

    // Input limits
    val aadhaarLength = 12
    /**
     * Required length of the share code on the OTP page only; the OTP length comes from
     * RemoteConfig and the captcha length from the activity's retryLimit.
     */
    val otpLength = 4

    /**
     * Only setLoading(page = false) is called on it, in startAadhaarFlow, and that call does
     * nothing while this is null.
     */
    var controller: AadhaarFlowView? = null

    /**
     * Set in onAttach and cleared in onDetach, so results reported after detach are dropped by the
     * safe calls.
     */
    private var listener: NortaRelUploadFragment.UploadCallbacks? = null

    /**
     * Since this is true, showCaptchaImage leaves the refresh image's visibility alone after a
     * successful decode.
     */
    private val hideImageOnEmpty = true

    /**
     * Returns null when there is no binding and Unit in every other case, including when the
     * activity is not a NortarelActivity or any Throwable is swallowed below. An unknown page
     * value changes nothing.
     */
    fun updateButtonState(page: String): Unit? {
        val b = binding ?: return null
        val otpSection = b.overlayBottom
        val overlaySection = b.overlayOtp

        try {
            val activity = activityRef.get() as?  NortarelActivity ?: return Unit
            val otpLengthConfig = activity.retryLimit

            when (page) {
                "aadhaar" -> {
                    val agreeChecked = overlaySection.agreeCheckBox.isChecked
                    val aadhaarText = overlaySection.aadhaarInput.text.toString()
                    val captchaText = overlaySection.securityCodeInput.text.toString()
                    val submitButton = overlaySection.submitButton

                    // For example, with the box checked, a 12-digit number and retryLimit of 6, a
                    // 6-character captcha enables the button and a 5-character one disables it
                    // again.
                    if (agreeChecked && aadhaarText.length == aadhaarLength && captchaText.length == otpLengthConfig) {
                        submitButton.isEnabled = true
                        submitButton.setTextColor(
                            ContextCompat.getColor(requireContext(), R.color.black_191919)
                        )
                        submitButton.setBackgroundResource(R.drawable.rounded_button)
                    } else {
                        submitButton.isEnabled = false
                        submitButton.setTextColor(
                            ContextCompat.getColor(requireContext(), R.color.disabled_button_text)
                        )
                        submitButton.setBackgroundResource(R.drawable.rounded_disabled_button)
                    }
                }
                "otp" -> {
                    val otpText = otpSection.otpInput.text.toString()
                    val shareCodeText = otpSection.shareCodeInput.text.toString()
                    val otpButton = otpSection.submitButton

                    val mode = shareMode
                    // The share code is checked only in the USER_INPUT and PREFILL modes; in any
                    // other mode that field does not affect the button.
                    val shouldCheckShareCode = (mode == InputSource.USER_INPUT
                            || mode == InputSource.PREFILL)

                    val otpValid = otpText.length == RemoteConfig.getOtpLength()
                    // For example, in PREFILL mode with an OTP of the configured length, a share
                    // code of "123" keeps the button disabled and "1234" enables it.
                    val shareCodeValid = !shouldCheckShareCode ||
                            shareCodeText.length == otpLength

                    if (otpValid && shareCodeValid) {
                        otpButton.isEnabled = true
                        otpButton.setTextColor(
                            ContextCompat.getColor(requireContext(), R.color.black_191919)
                        )
                        otpButton.setBackgroundResource(R.drawable.rounded_button)
                    } else {
                        otpButton.isEnabled = false
                        otpButton.setTextColor(
                            ContextCompat.getColor(requireContext(), R.color.disabled_button_text)
                        )
                        otpButton.setBackgroundResource(R.drawable.rounded_disabled_button)
                    }
                }
            }
        } catch (e: Throwable) {
        }
        return Unit
    }

    /**
     * The substring test is case-sensitive and runs first, so "Request timeout" becomes the
     * generic retry text while "Timeout" does not. Otherwise the whole string is compared,
     * ignoring case, with each variant in insertion order, and the key of the first match is
     * returned. Text with no match comes back unchanged.
     */
    fun mapErrorMessage(raw: String): String {
        if (raw.contains("timeout") || raw.contains("fail")) {
            return "Error while processing the request. Please retry."
        }
        // Map a known error variant to its canonical key
        for ((canonical, variants) in errorKeywords) {
            for (variant in variants) {
                if (raw.equals(variant, ignoreCase = true)) return canonical
            }
        }
        return raw
    }

    // ---------------- UI Visibility Helpers ----------------
    fun hideErrorViews() {
        // Runs on the caller's thread and hides the title, the captcha error and the refresh
        // control together.
        val viewBinding = binding ?: return
        val overlay = viewBinding.overlayOtp

        overlay.aadhaarTitle.visibility = View.GONE
        overlay.securityCodeError.visibility = View.GONE
        overlay.securityCodeRefresh.visibility = View.GONE
    }

    fun hideProgress() {
        val binding = this.binding ?: return
        // Posts a DispatchRunnable holding the binding captured at this moment; when the fragment
        // has no activity, nothing is posted.
        getActivity()
            ?.runOnUiThread(
                DispatchRunnable(
                    binding,
                    9
                ))
    }

    fun showCaptchaView() {
        val viewBinding = binding ?: return
        // Shows the Aadhaar and captcha overlay and hides the OTP overlay, the opposite of
        // onSwitchView("otp").
        activityRef.get()?.runOnUiThread {
            viewBinding.overlayOtp.root.visibility = View.VISIBLE
            viewBinding.overlayBottom.root.visibility = View.GONE
        }
    }

    /**
     * Needs both an activity and a view. When online it resets the overlay state, and with reset
     * it also hides the keyboard, hides both overlays and empties all four inputs. The analytics
     * event tells a first start apart from a restart. When offline it shows the captcha overlay
     * and the no-network dialog.
     */
    fun startAadhaarFlow(reset: Boolean) {
        if (getActivity() == null || getView() == null) return
        val activity = activityRef.get() as? NortarelActivity ?: return

        // Back presses stop being tracked while the flow runs; onClose sets this back to true
        // after a paperless success.
        activity.trackBackPress = false
        if (BitRateSamplingManager.isNetworkConnected(activity)) {
            val viewBinding = binding
            if (viewBinding != null) {
                activityRef.get()
                    ?.runOnUiThread(
                        VisibilityTask(
                            viewBinding,
                            1
                        )
                    )
            }

            controller?.setLoading(page = false)
            hideErrorViews()

            if (reset) {
                val currentBinding = binding
                if (currentBinding != null) {
                    try {
                        val imm = getActivity()?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                        val view = getView()
                        if (view != null && imm != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
                        }
                    } catch (ignored: Exception) {
                        // Ignore keyboard hide failures.
                    }

                    val otpSection = currentBinding.overlayOtp
                    otpSection.root.visibility = View.GONE

                    val secondaryOtpSection = currentBinding.overlayBottom
                    secondaryOtpSection.root.visibility = View.GONE

                    secondaryOtpSection.otpInput.setText("")
                    secondaryOtpSection.shareCodeInput.setText("")
                    otpSection.aadhaarInput.setText("")
                    otpSection.securityCodeInput.setText("")
                }

                sendEvent("okyc_re_initiated", null)
            } else {
                sendEvent("okyc_initiated", null)
            }
        } else {
            showCaptchaView()
            PermissionHelper.showNoNetworkDialog(activity, this)
        }
    }

    /**
     * Does nothing when the activity is gone or is not a NortarelActivity, and any exception from
     * tracking is swallowed so callers are never interrupted.
     */
    fun sendEvent(event: String, message: String?) {
        try {
            val activity = activityRef.get() as? NortarelActivity ?: return
            activity.trackEvent(event, message, null)
        } catch (ignored: Exception) {
            // Ignore analytics or callback failures.
        }
    }

    // ---------------- UI Updates ----------------
    fun showCaptchaImage(inputJson: String?) {
        // An empty string clears the image and shows the refresh controls. A null value is not
        // treated as empty and goes on to decoding.
        val viewBinding = binding ?: return
        val input = viewBinding.overlayOtp

        try {
            if (inputJson != null && inputJson.length == 0) {
                input.aadhaarImage.setImageBitmap(null)
                setOtpVisible(otpVisible = true)
                input.captchaRefreshImage.visibility = View.VISIBLE
                return
            }

            // Malformed Base64 throws IllegalArgumentException, which the outer catch turns into a
            // visible refresh image and an error report.
            val bytes = Base64.decode(inputJson, Base64.DEFAULT)
            // BitmapFactory returns null for bytes that are not an image, so that case clears the
            // view instead of reaching the catch.
            val newBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes!!.size)

            // Clean up previous bitmap if exists
            try {
                // The bitmap shown so far is recycled to free its pixel memory before the new one
                // takes its place.
                val previousBitmap = input.aadhaarImage.drawable
                if (previousBitmap is BitmapDrawable) {
                    previousBitmap.bitmap?.recycle()
                }
            } catch (ignored: Throwable) {
                // Ignore bitmap cleanup failures.
            }

            input.aadhaarImage.setImageBitmap(newBitmap)

            if (!hideImageOnEmpty) {
                input.captchaRefreshImage.visibility = View.GONE
            }

        } catch (e: Exception) {
            // Failed to decode image - show refresh button
            val otpSection = viewBinding.overlayOtp
            otpSection.captchaRefreshImage.visibility = View.VISIBLE

            ErrorReporter.getInstance().report(e)
        }
    }

    /**
     * Gives three signals at once: a toast with the localized error_aadhaar text, error-colored
     * info text and an error tint on the Aadhaar field. It runs on the caller's thread.
     */
    fun showAadhaarError() {
        val viewBinding = binding ?: return
        val activity = activityRef.get() as? NortarelActivity ?: return
        val color = android.content.res.ColorStateList.valueOf(activity.resources.getColor(R.color.error))

        val message = LocalizedStrings.getResolver().resolve(activity.applicationContext, "error_aadhaar")
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()

        val input = viewBinding.overlayOtp
        input.infoText.setTextColor(activity.resources.getColor(R.color.error))

        ViewCompat.setBackgroundTintList(input.aadhaarInput, color)
    }


    /**
     * true shows the refresh control and hides the error; false shows the error and tints the
     * captcha field. The title is hidden either way.
     */
    fun setOtpVisible(otpVisible: Boolean) {
        val viewBinding = binding ?: return
        val activity = activityRef.get() ?: return
        val otpSection = viewBinding.overlayOtp

        otpSection.aadhaarTitle.visibility = View.GONE
        val errorView = otpSection.securityCodeError
        val refreshView = otpSection.securityCodeRefresh

        if (otpVisible) {
            errorView.visibility = View.GONE
            refreshView.visibility = View.VISIBLE
        } else {
            refreshView.visibility = View.GONE
            errorView.visibility = View.VISIBLE

            val errorTint = android.content.res.ColorStateList.valueOf(activity.resources.getColor(R.color.error))

            ViewCompat.setBackgroundTintList(otpSection.securityCodeInput, errorTint)
        }
    }

    /**
     * Counterpart of hideProgress; showProgress picks between the two.
     */
    fun showLoader() {
        val binding = this.binding ?: return
        getActivity()
            ?.runOnUiThread { binding.progressLayout.visibility = View.VISIBLE }
    }

    /**
     * This watcher and the ones below send every text change to updateButtonState for their page,
     * so the buttons follow the field lengths as the user types.
     */
    class AadhaarNumberWatcher(private val fragment: AadhaarWebViewFragment) : PasswordTextWatcher() {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            fragment.updateButtonState(page = "aadhaar")
        }
    }

    class AadhaarNumberWatcher2(private val fragment: AadhaarWebViewFragment) : PasswordTextWatcher() {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            fragment.updateButtonState(page = "aadhaar")
        }
    }

    class OtpWatcher(private val fragment: AadhaarWebViewFragment) : PasswordTextWatcher() {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            fragment.updateButtonState(page = "otp")
        }
    }

    class OtpWatcher2(private val fragment: AadhaarWebViewFragment) : PasswordTextWatcher() {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            fragment.updateButtonState(page = "otp")
        }
    }

    class OtpWatcher3(private val fragment: AadhaarWebViewFragment) : PasswordTextWatcher() {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            fragment.updateButtonState(page = "otp")
        }
    }

    /**
     * This handler, onMobileNotLinked and onAadhaarSuspended pass "1", "0" and "2" to
     * verifyLinkStatus and then report the matching ErrorType to the host.
     */
    override fun onAadhaarCanceled() {
        if (activityRef.get() == null) return

        hideProgress()
        sendEvent(
            "aadhaar_canceled", null
        )
        presenter
            .verifyLinkStatus("1")
        listener?.onResult(
            AadhaarErrorFragment.ErrorType.CANCELED, "aadhaar canceled"
        )
    }

    override fun onPassError(
        id: Int,
        errorType: String,
        errMsg: String
    ) {
        val activity = activityRef.get() ?: return
        // The error is handled on the UI thread by an OtpErrorTask that gets errorType and id.
        activity.runOnUiThread(OtpErrorTask(this, activity, errorType, id))
    }

    /**
     * hideProgress runs before the activity check, so the loader is hidden even when nothing else
     * follows.
     */
    override fun onSubmitAadhaarError(errMsg: String) {
        hideProgress()
        if (activityRef.get() == null) return

        var message: String
        // The string "undefined" and blank text both get the generic message, which is logged in
        // its place.
        if (errMsg != "undefined" && !errMsg.isBlank()) {
            message = errMsg
            sendEvent("submit_aadhaar_error", errMsg)
        } else {
            message = "Something went wrong. Please try again"
            sendEvent(
                "submit_aadhaar_error", "Something went wrong. Please try again"
            )
        }

        // Only an exact case-insensitive match of this text gives OTP_MAX_GEN; every other message
        // is reported as GENERIC after passing through mapErrorMessage.
        val type = if (message.equals(
                "Exceeded Maximum OTP generation Limit",
                ignoreCase = true
            )
        ) AadhaarErrorFragment.ErrorType.OTP_MAX_GEN else AadhaarErrorFragment.ErrorType.GENERIC

        listener?.onResult(type, mapErrorMessage(message))
    }


    override fun onMobileNotLinked() {
        if (activityRef.get() == null) return

        hideProgress()
        sendEvent(
            "mobile_not_linked", null
        )

        presenter.verifyLinkStatus("0")
        listener?.onResult(AadhaarErrorFragment.ErrorType.MOBILE_NOT_LINKED, "mobile not linked")
    }

    /**
     * The restart is left to the host via onRetried.
     */
    override fun restartFlow() {
        listener?.onRetried()
    }

    override fun onAadhaarSuspended() {
        if (activityRef.get() == null) return

        hideProgress()
        sendEvent(
            "aadhaar_suspended", null
        )

        presenter.verifyLinkStatus("2")
        listener?.onResult(AadhaarErrorFragment.ErrorType.SUSPENDED, "aadhaar suspended")
    }

    /**
     * For example, with documentTitle "paperlessAadhaar" and overlayEnabled, this logs
     * okyc_success, skips the file check and sets downloadFile to the zip. With any other title it
     * checks maskedAadhaar.pdf and, if the check passes, calls onClosed on the host.
     */
    override fun onClose() {
        val mode = "paperlessAadhaar".equals(documentTitle, ignoreCase = true)
        if (mode && overlayEnabled) {
            sendEvent("okyc_success", null)

            hideProgress()
            (activityRef.get() as? NortarelActivity)?.trackBackPress = true
        } else {
            showCaptchaView()
        }

        val activity = getActivity() ?: return
        val isMaskedFile = documentTitle.equals(
            "paperlessAadhaar",
            ignoreCase = true
        )

        if (!isMaskedFile) {
            val dir = File(
                activity.filesDir,
                "aadhaar/"
            )
            // This branch runs only when the title is not paperlessAadhaar, so the name always
            // resolves to maskedAadhaar.pdf.
            val extension = documentTitle
                .equals(
                    "paperlessAadhaar",
                    ignoreCase = true
                )
            val fileName = if (extension) "paperlessAadhaar.zip" else "maskedAadhaar.pdf"
            val file = File(
                dir,
                fileName
            )

            // When the size check returns false, a retry overlay is shown and the method returns
            // before the view switch and the host callback.
            if (!FileValidator.isWithinSizeLimit(file, RemoteConfig.getMinFileSize())) {
                binding?.let { binding ->
                    binding.group.visibility = View.VISIBLE

                    val overlay = binding.overlayAadhaar
                    // The icon only hides the overlay, while the title starts a new download
                    // through RetryDownloadClickListener.
                    overlay.icon.setOnClickListener { binding.group.visibility = View.GONE }
                    val listener: View.OnClickListener = RetryDownloadClickListener(binding, this)

                    overlay.title.setOnClickListener(listener)
                }
                return
            }
        }

        val currentActivity = activityRef.get() ?: return
        // Posted whether or not the title is paperlessAadhaar, before either outcome branch.
        currentActivity.runOnUiThread(SwitchRunnable(this, 8))

        if (documentTitle.equals("paperlessAadhaar", ignoreCase = true) && overlayEnabled) {
            val dir = File(activity.filesDir, "aadhaar/")
            val isZip = documentTitle
                .equals("paperlessAadhaar", ignoreCase = true)
            // This branch is reached only for paperlessAadhaar, so the file is always
            // paperlessAadhaar.zip.
            val fileName = if (isZip) "paperlessAadhaar.zip" else "maskedAadhaar.pdf"

            val file = File(dir, fileName)

            downloadFile = file

            trackDocumentEvent(documentTitle, "password_valid")
            restoreUploadState()
        } else {
            listener?.onClosed()
        }
    }

    /**
     * Either way, a DeferredCall is posted to the UI thread afterwards.
     */
    override fun onMessage(errMsg: String) {
        if (documentTitle.equals(
                "paperlessAadhaar",
                true
            ) && this.overlayEnabled
        ) {
            this.hideProgress()
            sendEvent("okyc_fail", errMsg)
        } else {
            this.showCaptchaView()
        }

        this.activityRef.get()?.runOnUiThread(DeferredCall(this, 10))
    }

    override fun onImageUpdated(captchaImage: String) {
        val activity = this.activityRef.get() ?: return
        // Decoding runs on the UI thread because showCaptchaImage changes views.
        activity.runOnUiThread { showCaptchaImage(captchaImage) }
    }

    override fun onOtpError(errMsg: String) {
        hideProgress()


        // As in onSubmitAadhaarError, "undefined" and blank text become the generic message.
        val message = if (errMsg != "undefined" && !errMsg.isBlank()) {
            errMsg
        } else {
            "Something went wrong. Please try again"
        }

        sendEvent("submit_otp_error", message)

        val activity = activityRef.get() ?: return
        // A network error only shows the localized toast. Any other message also logs okyc_fail,
        // posts SwitchRunnable2 and shows the mapped text.
        if (message.equals(
                "Network Error",
                ignoreCase = true
            )
        ) {
            val netError = LocalizedStrings.getResolver().resolve(activity.applicationContext, "network_error")
            Toast.makeText(activity, netError, Toast.LENGTH_SHORT).show()
        } else {
            sendEvent("okyc_fail", message)

            activity.runOnUiThread(SwitchRunnable2(this, 5))
            Toast.makeText(activity, this.mapErrorMessage(message), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only the exact value "otp" shows the OTP overlay; any other value shows the Aadhaar overlay.
     */
    override fun onSwitchView(viewType: String) {
        val b = binding ?: return
        val activity = activityRef.get() ?: return

        activity.runOnUiThread {
            val otp = viewType == "otp"
            b.overlayOtp.root.visibility = if (otp) View.GONE else View.VISIBLE
            b.overlayBottom.root.visibility = if (otp) View.VISIBLE else View.GONE
        }
    }


    override fun onAadhaarOtherError(errMsg: String) {
        val binding = this.binding ?: return

        hideProgress()

        val activity = activityRef.get() ?: return

        var message: String
        // The analytics event keeps the raw English text, while the user sees a localized version
        // of the technical-issue or fallback message.
        if (errMsg != "undefined" && !errMsg.isBlank()) {
            message = errMsg
            sendEvent("submit_aadhaar_other_error", errMsg)
            if (message.equals(
                    "Technical issue please try after sometime.",
                    true
                )
            ) {
                message = LocalizedStrings.getResolver().resolve(activity.applicationContext, "aadhaar_technical_issue")
            }
        } else {
            sendEvent(
                "submit_aadhaar_other_error", "Something went wrong. Please try again"
            )
            message = LocalizedStrings.getResolver().resolve(activity.applicationContext, "something_went_wrong")
        }

        // The final message is shown on the UI thread by a DispatchTask that holds the binding.
        activity.runOnUiThread(DispatchTask(this, binding, message, 5))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // activityRef is set only for NortarelActivity. Callers read it through get() and bail out
        // when it is null.
        if (context is NortarelActivity) {
            this.activityRef =
                WeakReference(context)
        }

        // A host that does not implement UploadCallbacks makes attaching throw, so the fragment
        // cannot run without a result receiver.
        if (context is NortaRelUploadFragment.UploadCallbacks) {
            this.listener = (context as NortaRelUploadFragment.UploadCallbacks)
        } else {
            throw RuntimeException("$context must implement OnPdfPasswordFragmentListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments or a missing USER_ID both fail fast with the same message.
        val args = this.getArguments()
        if (args == null) {
            throw RuntimeException("Missing details for downloading Aadhaar.")
        }

        val userId = args.getString("USER_ID")
        if (userId == null) {
            throw RuntimeException("Missing details for downloading Aadhaar.")
        }

        this.userId = userId
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A new binding is made on each view creation and replaces the field that onDestroyView
        // cleared.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_aadhaar_webview,
            container,
            false
        )
        return binding!!.root
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps destroyed views from being held; every helper returns early
        // while it is null.
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        this.listener = null
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each new view starts the flow without clearing fields, so the okyc_initiated event is
        // sent.
        startAadhaarFlow(false)
    }


    /**
     * Does nothing unless overlayEnabled. Any exception is logged and never thrown back to the
     * caller.
     */
    override fun onImagePosted(captchaImage: String) {
        val viewBinding = binding ?: return

        try {
            if (overlayEnabled) {
                val activity = activityRef.get() ?: return

                showCaptchaView()
                hideProgress()

                activity.runOnUiThread(
                    AadhaarCaptchaRunnable(captchaImage, this, viewBinding, activity)
                )
            }
        } catch (e: Exception) {
            loge(e)
        }
    }

    /**
     * For example, counts 0, 1 and 2 each restart with reset and add one. At 3 the count returns
     * to 0 and a snackbar appears instead, so the next press starts again.
     */
    override fun onRetry2() {
        if (this.restartCount != 3) {
            sendEvent("on_retry_clicked", null)
            this.startAadhaarFlow(true)
            this.restartCount++
            return
        }

        this.restartCount = DEFAULT_INDEX

        val activity = activityRef.get() ?: return

        val message = LocalizedStrings.getResolver().resolve(activity.applicationContext, "request_timed_out")

        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT)
            .show()
    }


    /**
     * The host is told via onCancelled only after the base verification has run.
     */
    override fun onVerified() {
        super.onVerified()
        listener?.onCancelled()
    }


    override fun showProgress(show: Boolean) {
        if (show) {
            showLoader()
        } else {
            hideProgress()
        }
    }

    override fun restartDownload() {}

    companion object {
        /**
         * The value restartCount returns to after the retry limit is reached.
         */
        val DEFAULT_INDEX: Int = 0


    }
}

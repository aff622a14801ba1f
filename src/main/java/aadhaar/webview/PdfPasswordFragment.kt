package aadhaar.webview

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.config.RemoteConfig
import app.databinding.FormBaseBinding
import app.device.TokenStore
import app.device.hideSelectionMenuItems
import com.caltevex.android.R
import com.caltevex.android.nortarel.NortarelActivity
import java.io.File
import localization.LocalizedStrings
import update.PasswordTextWatcher

class PdfPasswordFragment : NortaRelUploadFragment() {

    internal lateinit var pdfRegex: Regex
    private var listener: PdfPasswordListener? = null
    private var binder: FormBaseBinding? = null
    val binding: FormBaseBinding? get() = binder

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement PdfPasswordListener, or attaching fails with an
        // exception.
        if (context is PdfPasswordListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnPdfPasswordFragmentListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Paperless Aadhaar arrives as a zip; every other document title is saved as a PDF under
        // filesDir/aadhaar.
        val filename = when {
            documentTitle.equals("paperlessAadhaar", ignoreCase = true) -> "paperlessAadhaar.zip"
            else -> "maskedAadhaar.pdf"
        }
        downloadFile = File(requireContext().filesDir, "aadhaar/${filename}")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binder = FormBaseBinding.inflate(inflater, container, false)
        // The flag is true for every title except paperless Aadhaar.
        binder?.setFlag(!documentTitle.equals("paperlessAadhaar", ignoreCase = true))
        return binder!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is cleared here, so delayed callbacks that go through binder?. do nothing
        // once the view is gone.
        binder = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The pattern comes from remote config and is rebuilt on each view creation. It must be
        // set before the text watcher runs, because the watcher reads it without a check.
        pdfRegex = Regex(RemoteConfig.pdfPassRegEx)

        binder?.input?.hideSelectionMenuItems()
        if (documentTitle.equals("paperlessAadhaar", ignoreCase = true)) {
            binder?.input?.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        } else {
            binder?.input?.inputType =
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        }

        // A failed preference read counts the same as no stored upload detail.
        val uploadDetailJson = try {
            TokenStore.preferences?.getString("FIRE_BASE_UPLOAD_DETAIL", null)
        } catch (e: Exception) {
            null
        }
        val uploadDetail = TokenStore.gson.fromJson(uploadDetailJson, LinkedHashMap::class.java)
        // With no stored upload detail, the upload starts at once from the cache without waiting
        // for a password.
        if (uploadDetail == null) {
            fromCache = true
            startUpload()
        }

        // After 800 ms the binding is read again, because the view may have been destroyed in the
        // meantime.
        binder?.scrollView?.postDelayed({
            binder?.scrollView?.fullScroll(View.FOCUS_DOWN)
        }, 800)

        binder?.icon?.setOnClickListener {
            listener?.onRetried()
        }

        binder?.titleView?.setTextColor(resources.getColor(R.color.darkYellow))

        binder?.checkbox?.setOnCheckedChangeListener { _, isChecked ->
            trackDocumentEvent(documentTitle, "check_$isChecked")
        }

        binder?.checkbox?.isEnabled = false

        binder?.input?.addTextChangedListener(object : PasswordTextWatcher() {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                binder?.let {
                    // Any edit clears the error styling that restartDownload applies.
                    it.divider.setBackgroundColor(resources.getColor(R.color.gray_aaa))
                    it.label.visibility = View.INVISIBLE
                }

                // Empty input unchecks and disables the checkbox. Any non-empty input enables it,
                // whether or not it matches.
                if (s.isEmpty()) {
                    binder?.checkbox?.isChecked = false
                    binder?.checkbox?.isEnabled = false
                    return
                }

                val txt = s.toString()
                if (documentTitle.equals("paperlessAadhaar", ignoreCase = true)) {
                    // The paperless share code has four digits
                    if (txt.length == 4) {
                        binder?.closeIcon?.visibility = View.VISIBLE
                    } else {
                        binder?.closeIcon?.visibility = View.GONE
                    }
                } else {
                    // The whole input must match the pattern, not just part of it.
                    if (txt.matches(pdfRegex)) {
                        binder?.closeIcon?.visibility = View.VISIBLE
                        binder?.subtitle?.visibility = View.GONE

                        context?.let {
                            binder?.titleView?.text = LocalizedStrings.getInstance().getString(it.applicationContext, "upload_document")
                        }
                    } else {
                        binder?.closeIcon?.visibility = View.GONE
                        binder?.subtitle?.visibility = View.VISIBLE

                        context?.let {
                            binder?.titleView?.text = LocalizedStrings.getInstance().getString(it.applicationContext, "confirm_and_continue")
                        }
                    }
                }

                binder?.checkbox?.isEnabled = true
            }
        })

        // The tap submits the stored upload with the typed password, as a retry does (restoreUploadState
        // uploads first when nothing is stored).
        binder?.titleView?.setOnClickListener { password = binder?.input?.text.toString(); restoreUploadState() }
        binder?.subtitle?.setOnClickListener { restartFlow() }

        if (documentTitle.equals("paperlessAadhaar", ignoreCase = true)) {
            binder?.subtitle?.visibility = View.GONE
        }
        // The close icon stays hidden until the input is valid.
        binder?.closeIcon?.visibility = View.GONE

        trackDocumentEvent(documentTitle, "download_success")
    }

    override fun onVerified() {
        super.onVerified()
        // Like the two download fragments, the flow ends here and the host returns its result.
        listener?.onCancelled()
    }

    override fun showProgress(b: Boolean) {
        if (b) {
            binder?.let {
                it.layout.visibility = View.INVISIBLE
                it.container.visibility = View.VISIBLE
            }
            return
        }
        binder?.let {
            it.layout.visibility = View.VISIBLE
            it.container.visibility = View.GONE
        }
    }

    override fun onCancel() {
        // If the activity is gone, this returns without doing anything.
        val activity = activityRef.get() as NortarelActivity? ?: return
        activity.finish()
    }

    override fun restartFlow() {
        listener?.onCancelled()
    }

    override fun restartDownload() {
        binder?.let {
            it.divider.setBackgroundColor(resources.getColor(R.color.error))
            it.label.visibility = View.VISIBLE
            it.closeIcon.visibility = View.GONE
            // This check is case-sensitive, unlike the paperless checks.
            if (documentTitle == "maskedNortaRel") {
                it.subtitle.visibility = View.VISIBLE
            }
        }
    }

    interface PdfPasswordListener {
        fun onRetried()
        fun onCancelled()
    }

    companion object PdfPasswordFragmentFactory {

        fun newInstance(
            documentTitle: String,
            overlayShareCode: Int,
            paperlessOverlayEnabled: Boolean
        ): PdfPasswordFragment {
            val fragment = PdfPasswordFragment()

            val args = Bundle().apply {
                putString("documentTitle", documentTitle)
                putBoolean("paperlessOverlayEnabled", paperlessOverlayEnabled)
                putInt("paperlessOverlayShareCode", overlayShareCode)
            }
            fragment.arguments = args

            return fragment
        }

        const val DEFAULT_FLAG: Int = 0x0
    }
}

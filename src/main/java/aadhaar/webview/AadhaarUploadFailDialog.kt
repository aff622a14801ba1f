/*
 * Shows a full-screen, non-cancellable dialog after a document upload fails and passes the user's
 * choice to a DialogListener. onCreate inflates the binding, picks the texts and button visibility
 * from verifyFailed, and wires both buttons straight to the listener; dismiss clears the binding.
 */
package aadhaar.webview

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window

import app.databinding.PaperlessKycFailedBinding
import localization.LocalizedStrings

import com.caltevex.android.R
import com.caltevex.android.nortarel.NortarelActivity

class AadhaarUploadFailDialog(
    context: NortarelActivity,
    val verifyFailed: Boolean,
    val listener: DialogListener,
) : Dialog(context, R.style.ThemeDialogFullScreen) {
    var binding: PaperlessKycFailedBinding? = null

    /**
     * The binding is cleared after the window is dismissed; a later onCreate inflates a fresh one.
     */
    override fun dismiss() {
        super.dismiss()
        binding = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        binding = PaperlessKycFailedBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        // Back presses and touches outside cannot close the dialog, so it stays until one of the
        // buttons is handled by the listener.
        setCancelable(false)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        binding?.run {
            val txt_subtitle = this@run.subtitle
            val cancelButton = this@run.cancelButton
            val tryAgainButton = this@run.tryAgainButton

            // After a failed verification, cancel is hidden and retry is the only choice.
            if (verifyFailed) {
                txt_subtitle.text = LocalizedStrings.getInstance()
                    .getString(context.applicationContext, "upload_document_verify_failed")
                cancelButton.visibility = View.GONE
                tryAgainButton.text = LocalizedStrings.getInstance()
                    .getString(context.applicationContext, "retry_kyc")
            } else {
                txt_subtitle.text = LocalizedStrings.getInstance().getString(context, "upload_document_failed")
                cancelButton.visibility = View.VISIBLE
                cancelButton.text = LocalizedStrings.getInstance().getString(context, "cancel")
                tryAgainButton.text = LocalizedStrings.getInstance().getString(context, "try_again")
            }
        }

        // The handlers only notify the listener and do not dismiss the dialog themselves.
        binding?.tryAgainButton?.setOnClickListener {
            listener.onRetry()
        }
        binding?.cancelButton?.setOnClickListener {
            listener.onCancel()
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * onCancel can fire only when verifyFailed is false, since the cancel button is hidden
     * otherwise.
     */
    interface DialogListener {
        fun onRetry()
        fun onCancel()
    }
}

package update

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import app.databinding.ExitDialogBinding
import com.caltevex.android.R

/**
 * Full-screen "go back?" dialog over the Aadhaar upload: "yes, go back" confirms to the listener,
 * "no" and the close icon only dismiss. The icon is the PDF's for the masked document and the
 * zip's for paperless.
 */
class ExitConfirmDialog(
    context: Context,
    private val documentTitle: String,
    private val listener: ExitConfirmListener
) : Dialog(context, R.style.ThemeDialogFullScreen) {

    interface ExitConfirmListener {
        fun onConfirm()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.inflate<ExitDialogBinding>(layoutInflater, R.layout.exit_dialog, null, false)
        setContentView(binding.root)
        binding.setDeleteMode(!documentTitle.contains("paperlessAadhaar", ignoreCase = true))
        binding.subtitleText.setOnClickListener {
            dismiss()
            listener.onConfirm()
        }
        binding.titleText.setOnClickListener { dismiss() }
        binding.languageView.setOnClickListener { dismiss() }
    }
}

package update

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import app.databinding.ToggleDialogBaseBinding
import co.belrabex.hypersnapsdk.liveness.ui.texturetracker.TextureActionClickListener
import co.belrabex.hypersnapsdk.liveness.ui.texturetracker.TextureSecondaryClickListener
import co.belrabex.hypersnapsdk.liveness.ui.texturetracker.TextureViewClickListener
import com.caltevex.android.R

/**
 * Full-screen dialog for a downloaded Aadhaar file that the server rejected: retry the download
 * (onDismiss) or upload another government id (onLoadOtherDocs). The texts and icon are the PDF's
 * for the masked document and the zip's for paperless.
 */
class DialogFragmentBase(
    context: Context,
    private val documentTitle: String,
    val callback: RetryDialogListener
) : Dialog(context, R.style.ThemeDialogFullScreen) {

    interface RetryDialogListener {
        fun onDismiss()
        fun onLoadOtherDocs()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.inflate<ToggleDialogBaseBinding>(layoutInflater, R.layout.download_error, null, false)
        setContentView(binding.root)
        setCancelable(false)
        binding.setFlag(!documentTitle.contains("paperlessAadhaar", ignoreCase = true))
        binding.icon.setOnClickListener(TextureViewClickListener(this, 1))
        binding.negativeButton.setOnClickListener(TextureActionClickListener(this, 1))
        binding.positiveButton.setOnClickListener(TextureSecondaryClickListener(this, 1))
    }

    companion object {
        const val defaultMode = 0
    }
}

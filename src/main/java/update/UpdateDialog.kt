/*
 * Full-screen, non-cancelable dialog that shows an icon and a title from resource ids and reports
 * taps to a listener. The binding is created in onCreate and cleared in dismiss, so the views are
 * reachable only while the dialog is shown.
 */
package update

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import androidx.databinding.DataBindingUtil
import app.databinding.ScreenContentBinding
import com.caltevex.android.R
import androidx.core.content.ContextCompat

class UpdateDialog(
    val ctx: Context,
    val iconResId: Int,
    val titleResId: Int,
    val updatePackage: String,
    clickListener: UpdateDialogListener
) : Dialog(ctx, R.style.ThemeDialogFullScreen) {
    interface UpdateDialogListener {
        fun onUpdate()
        fun onLater()
    }
    var binding: ScreenContentBinding? = null
    val clickListener: UpdateDialogListener = clickListener

    override fun dismiss() {
        super.dismiss()
        binding = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DataBindingUtil.inflate(
            layoutInflater,
            R.layout.dialog_update_webview,
            null, false
        )
        setContentView(binding!!.root)
        // Back presses and outside touches do not close it; in this code, only a tap on iconView
        // dismisses it.
        setCancelable(false)
        this.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        binding?.closeIcon?.let { imageView ->
            imageView.setImageDrawable(ContextCompat.getDrawable(ctx, iconResId))
        }
        binding?.actionText?.text = ctx.resources.getString(titleResId)
        binding?.iconView?.setOnClickListener {
            // onLater runs before dismiss, while the binding still exists.
            clickListener.onLater()
            dismiss()
        }
        binding?.headerText?.setOnClickListener {
            // Does not dismiss, so the dialog stays open after onUpdate unless the listener closes
            // it.
            clickListener.onUpdate()
        }
    }
}

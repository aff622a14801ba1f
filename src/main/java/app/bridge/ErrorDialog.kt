/*
 * A full-screen, non-cancelable error dialog. It inflates the dialog_error layout through data
 * binding and wires the action button to DialogErrorClickListener. promptInterface is public so
 * other code can reach the listener through the dialog.
 */
package app.bridge

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import androidx.databinding.DataBindingUtil
import app.listeners.SettingsActionListener
import app.databinding.PermissionBinding
import com.caltevex.android.R
import app.dispatch2.DialogErrorClickListener

class ErrorDialog(context: Context, val promptInterface: SettingsActionListener) : Dialog(context, R.style.ThemeDialogFullScreen) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A failure while building the view is swallowed and leaves the dialog without content.
        try {
            // requestWindowFeature has to run before setContentView, or the platform throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            val binding = DataBindingUtil.inflate<PermissionBinding>(layoutInflater, R.layout.dialog_error, null, false)
            setContentView(binding.root)
            setCancelable(false)
            binding.actionButton?.setOnClickListener(DialogErrorClickListener(this))
        } catch (e: Throwable) {
        }
    }
}

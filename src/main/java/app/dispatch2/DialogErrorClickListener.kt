package app.dispatch2

import android.view.View
import app.bridge.ErrorDialog

/**
 * The error dialog's action button: the dialog closes, then its retry action runs.
 */
class DialogErrorClickListener(private val dialog: ErrorDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        dialog.promptInterface.onAction()
    }
}

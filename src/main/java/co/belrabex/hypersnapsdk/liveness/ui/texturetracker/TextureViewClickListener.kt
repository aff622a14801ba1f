package co.belrabex.hypersnapsdk.liveness.ui.texturetracker

import android.view.View
import app.permission.PermissionPromptSheet
import update.DialogFragmentBase

/**
 * Type selects the role: 1 a dialog and any other value the permission sheet.
 * The cast fails if listener doesn't match.
 */
class TextureViewClickListener(val listener: View.OnCreateContextMenuListener?, val type: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(type){
            1 -> {
                val dialog = listener as DialogFragmentBase;
                dialog.dismiss()
            }
            else -> {
                val sheet = listener as PermissionPromptSheet;
                val promptInterface = sheet.promptInterface;
                // The sheet is dismissed even when no prompt interface is set.
                if (promptInterface != null) {
                    promptInterface.onConfirm();
                }
                sheet.dismiss()
            }
        }
    }
}

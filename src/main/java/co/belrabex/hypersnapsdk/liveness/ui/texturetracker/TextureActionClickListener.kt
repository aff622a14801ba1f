/*
 * Type picks the host. Type 1 casts listener to a dialog fragment, dismisses it and then calls
 * onDismiss on its callback. Any other type casts it to a permission prompt sheet, calls onCancel
 * only when its prompt interface is set, and then dismisses it.
 */
package co.belrabex.hypersnapsdk.liveness.ui.texturetracker

import android.view.View
import app.permission.PermissionPromptSheet
import update.DialogFragmentBase

class TextureActionClickListener(val listener: View.OnCreateContextMenuListener?, val type: Int): View.OnClickListener{
    override fun onClick(v: View?) {
        when(type){
            1 -> {
                val dialog = listener as DialogFragmentBase;
                dialog.dismiss()
                dialog.callback.onDismiss()
            }
            else -> {
                val sheet = listener as PermissionPromptSheet;
                val promptInterface = sheet.promptInterface;
                if (promptInterface != null) {
                    promptInterface.onCancel();
                }
                sheet.dismiss()
            }
        }
    }
}

/*
 * Every type takes the same branch: it casts target to a permission dialog listener, dismisses the
 * clicked dialog and then calls onPositive; a null dialog throws.
 */
package co.belrabex.hypersnapsdk.liveness.ui.texturetracker

import android.content.DialogInterface
import app.device.PermissionHelper

class TextureDialogClickListener(val target: Any, val type: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, id: Int) {
        when (type) {
            else -> {
                val listener = target as PermissionHelper.DialogListener
                dialog!!.dismiss()
                listener.onPositive()
            }
        }
    }
}

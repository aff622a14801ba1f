/*
 * For every type it casts listener to a dialog fragment, dismisses it and then calls
 * onLoadOtherDocs on its callback; a null or mismatched listener throws.
 */
package co.belrabex.hypersnapsdk.liveness.ui.texturetracker

import android.view.View
import update.DialogFragmentBase

/**
 * Any type dismisses the dialog, then calls onPositive.
 */
class TextureSecondaryClickListener(val listener: View.OnCreateContextMenuListener?, val type: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        when(type){
            else -> {
                val dialog = listener as DialogFragmentBase;
                dialog.dismiss()
                dialog.callback.onLoadOtherDocs()
            }
        }
    }

}

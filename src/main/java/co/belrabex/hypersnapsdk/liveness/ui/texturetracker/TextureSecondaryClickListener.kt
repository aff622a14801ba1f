package co.belrabex.hypersnapsdk.liveness.ui.texturetracker

import android.view.View
import update.DialogFragmentBase

/**
 * Type 0 forwards to the fragment; any other type dismisses the dialog, then calls onPositive.
 */
class TextureSecondaryClickListener(val listener: View.OnCreateContextMenuListener?, val type: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        when(type){
            0 -> TextureFragment.onSecondaryClicked(listener as TextureFragment, v);
            else -> {
                val dialog = listener as DialogFragmentBase;
                val mode = DialogFragmentBase.defaultMode;
                dialog.dismiss()
                dialog.callback.onLoadOtherDocs()
            }
        }
    }

}

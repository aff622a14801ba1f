/*
 * Shows a full-screen, untitled dialog built from the TwoTextBaseBinding layout that the user
 * cannot dismiss with back or an outside tap.
 */
package app.bridge

import android.app.Dialog
import android.os.Bundle
import android.view.Window
import com.caltevex.android.R
import app.core.BaseActivity
import app.databinding.TwoTextBaseBinding

class AutoRetryDialog(context: BaseActivity) : Dialog(context, R.style.ThemeDialogFullScreen) {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any failure while building the view is swallowed, so the dialog may show empty rather
        // than crash.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            val inflate = TwoTextBaseBinding.inflate(layoutInflater)
            setContentView(inflate.root)
            setCancelable(false)
        } catch (ignored: Throwable) {
        }
    }
}

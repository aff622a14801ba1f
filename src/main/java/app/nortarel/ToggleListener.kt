package app.nortarel

import android.widget.CompoundButton
import app.databinding.PaperlessBaseBinding

/**
 * Mirrors the checked state onto the submit button's enabled flag and refreshes
 * the fragment's button state.
 */
class ToggleListener(
    val binder: PaperlessBaseBinding,
    val fragment: AadhaarWebViewFragment
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        binder.overlayOtp.submitButton.isEnabled = isChecked
        fragment.updateButtonState("")
    }
}

/*
 * Enables the Aadhaar submit button only while the terms checkbox is checked.
 */
package aadhaar.webview

import android.widget.CompoundButton
import app.databinding.PaperlessBaseBinding

class TermsCheckListener(private val binding: PaperlessBaseBinding) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: android.widget.CompoundButton?, isChecked: Boolean) {
        binding.overlayOtp.submitButton.isEnabled = isChecked
    }
}

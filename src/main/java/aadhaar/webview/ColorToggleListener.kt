/*
 * Colours a PdfPasswordFragment's title by a checkbox's state: black_3a when checked and
 * darkYellow when not.
 */
package aadhaar.webview

import android.widget.CompoundButton
import com.caltevex.android.R

class ColorToggleListener(private val consentScreen: PdfPasswordFragment) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            // Nothing happens when the fragment's binding is null.
            consentScreen.binding?.titleView?.let {
                consentScreen.resources.getColor(R.color.black_3a).let { it1 ->
                    it.setTextColor(it1)
                }
            }
        } else {
            consentScreen.binding?.titleView?.let {
                consentScreen.resources.getColor(R.color.darkYellow).let { it1 ->
                    it.setTextColor(it1)
                }
            }
        }
    }
}

/*
 * Declares a view that loads the script for a document title.
 */
package kyc.aadhaar

import app.core.BaseView

interface AadhaarScriptContract : BaseView {
    fun loadScript(documentTitle: String)
}

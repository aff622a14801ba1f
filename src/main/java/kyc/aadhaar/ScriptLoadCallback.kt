/*
 * Progress view told whether the script load succeeded or failed.
 */
package kyc.aadhaar

import app.core.ProgressView

interface ScriptLoadCallback : ProgressView<AadhaarScriptContract> {
    fun onLoadSucceeded()
    fun onLoadFailed()
}

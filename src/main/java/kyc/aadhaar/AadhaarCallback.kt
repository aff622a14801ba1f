/*
 * Declares the view callbacks for the Aadhaar flow's three steps; each receives the request that
 * produced it along with its result fields, as a progress view tied to AadhaarScriptContract.
 */
package kyc.aadhaar

import app.core.ProgressView
import app.kyc.models.GetCaptchaRequest
import app.kyc.models.SubmitAadhaarRequest
import app.kyc.models.SubmitOtpRequest

interface AadhaarCallback : ProgressView<AadhaarScriptContract> {

    fun showAadhaarStatus(requestData: GetCaptchaRequest?, number:String?, success:Boolean)
    fun showDocumentStatus(requestData: SubmitAadhaarRequest?, code:String?, message:String?, documentTitle:String?)
    fun showDocumentInfo(requestData: SubmitOtpRequest?, message:String?, base64:String?)

}

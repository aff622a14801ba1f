/*
 * Declares a view that shows JSON responses, toggles loading and returns the current captcha and
 * submit requests.
 */
package kyc.aadhaar

import app.core.BaseView
import app.kyc.models.GetCaptchaRequest
import app.kyc.models.SubmitAadhaarRequest
import com.google.gson.JsonObject

interface AadhaarFlowView : BaseView {
    fun showDocumentInfo(response: JsonObject)
    fun showResponse(response: JsonObject)
    fun getDocumentStatus(): SubmitAadhaarRequest?
    fun getAadhaarStatus(): GetCaptchaRequest?
    fun setLoading(page: Boolean)

}

package kyc.aadhaar

import app.core.BaseView
import app.kyc.models.GetCaptchaRequest
import app.kyc.models.SubmitAadhaarRequest
import com.google.gson.j_2

interface AadhaarFlowView : BaseView {
    fun showDetails(response: j_2)
    fun showResponse(response: j_2)
    fun getDocumentStatus(): SubmitAadhaarRequest
    fun getAadhaarStatus(): GetCaptchaRequest
    fun setLoading(loading: Boolean)

}

/*
 * Receives upload and submit outcomes: progress toggles, upload result map or error, request or
 * validation errors, verification.
 */
package kyc.aadhaar

import java.util.LinkedHashMap

interface AadhaarDocumentView {
    fun showProgress(show: Boolean)
    fun onUploadSuccess(parsedData: LinkedHashMap<String, Any>)
    fun onUploadError(code: String?, message: String?)
    fun onRequestError(code: String?, message: String?)
    fun onValidationError(code: String?, message: String?)
    fun onVerified()
}

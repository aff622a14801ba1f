/*
 * Declares a document handler's operations: submit, check link status, upload, cancel.
 */
package kyc.aadhaar

import java.io.File
import java.util.LinkedHashMap

interface AadhaarDocumentTask {
    fun submitParams(params: LinkedHashMap<String, Any>)
    fun cancel()
    fun verifyLinkStatus(linkStatus: String)
    fun uploadDocument(file: File)
}

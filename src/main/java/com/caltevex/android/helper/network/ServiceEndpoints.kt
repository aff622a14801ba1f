package com.caltevex.android.helper.network

/**
 * Settings: the paths of the product API's endpoints, relative to the base URL given to
 * [CaltevexServiceProvider.makeService]. No file of the app names them, so each is set here
 * (tests point the base URL at a MockWebServer and read these paths back).
 */
object ServiceEndpoints {
    @JvmField var uniqueId = "integrity/uniqueId"
    @JvmField var verdict = "integrity/verdict"
    @JvmField var submitAadhaar = "kyc/aadhaar"
    @JvmField var linkStatus = "kyc/aadhaar/linkStatus"
    @JvmField var livenessCheck = "kyc/liveness"
    @JvmField var location = "location"
    @JvmField var logout = "logout"
    @JvmField var consent = "consent"
    @JvmField var uploadDocument = "document"
    @JvmField var uploadFile = "upload"
    @JvmField var uploadBytes = "upload/bytes"
}

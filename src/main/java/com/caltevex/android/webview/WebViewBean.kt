package com.caltevex.android.webview

import androidx.databinding.BaseObservable

/**
 * The state of the current web-page request (document upload, capture, location, download,
 * video KYC) that the bridge fills in and WebViewActivity and its presenter read.
 * [commit] tells observers that a request's fields are all set.
 */
class WebViewBean(
    var docTitle: String,
    var docSource: String,
    var docVendor: String,
    var isSelfie: Boolean,
    var hideLoader: Boolean,
    var authToken: String,
    var documentName: String,
    var sessionToken: String,
    var uid: String,
    var feParams: String,
    var isLiveness: Boolean,
    var isEsign: Boolean,
    var transactionId: String,
    var captureVendor: String,
    var captureConfig: String,
    var isSdkCapture: Boolean,
    var docInfoId: String,
    var docInfoType: String,
    var docInfoSide: String,
    var locationSource: String,
    var waitForLocation: Boolean,
    var maxWaitTime: Long,
    var sendPermissionStatus: Boolean,
    var downloadId: Long,
    var locationExpiryMins: Int,
    var fileUrl: String,
    var downloadCallback: String,
    var isCbDataReq: Boolean,
    var suppressError: Boolean,
    var showToast: Boolean,
    var reload: Boolean,
    var useCamera: Boolean,
    var isProcessing: Boolean,
    var reverifyBankId: String,
    var paperlessConfig: String,
    var videoKycVendor: String,
    var videoKycConfig: String
) : BaseObservable() {
    var notifyEnabled: Boolean = false
    var chequeFlag: Boolean = false
    var documentType: String = ""
    var captureTitle: String = ""
    var captureSubText: String = ""
    var index: String = ""
    var settingsSource: String = ""
    var responseJson: String = ""
    var useNativeCamera: Boolean = false
    var showErrorToast: Boolean = false
    var reloadOnError: Boolean = false
    var reloadOnSuccess: Boolean = false

    // WebViewActivity's names for fields above (what it reads back after the bridge sets them).
    var vendor: String by this::captureVendor
    var bankId: String by this::reverifyBankId
    var showUploadToast: Boolean by this::showToast
    var currentScreen: Int by this::locationExpiryMins
    var postId: String by this::docVendor
    var moreInfo: Boolean by this::isLiveness
    var sendErrorResponse: Boolean by this::isCbDataReq
    var isDocResponse: Boolean by this::suppressError

    // KycWebViewHandler's name for a field above.
    var requiresVerification: Boolean by this::isLiveness

    // The bridge's names for fields above (app.bridge sets them under these names).
    var source: String by this::locationSource
    var locationTimer: Long by this::maxWaitTime
    var isCbReqOnLocationStatus: Boolean by this::sendPermissionStatus
    var cacheExpiry: Int by this::locationExpiryMins
    var downloadUrl: String by this::fileUrl
    var autoOpenDownload: Boolean by this::notifyEnabled
    var userId: String by this::uid
    var vkycVendor: String by this::videoKycVendor
    var bitrateSampling: String by this::videoKycConfig
    var name: String by this::documentName

    fun commit() {
        notifyChange()
    }

    /** A capture SDK screen has answered (result or error): no SDK capture is under way any more. */
    fun onCaptureComplete() {
        isSdkCapture = false
    }
}

package kyc.data

import eh.JsonField

data class KycLinkStatus(@JsonField("docType") private val docType:String,
                         @JsonField("linkStatus") private val linkStatus:String) {
    /**
     * Fixes docType to "aadhaar", so callers supply only the link status.
     */
    constructor(linkStatus: String) : this("aadhaar", linkStatus)
}

/*
 * Gson-mapped pair of a document type and a link status, both private to this class.
 */
package kyc.data

import com.google.gson.annotations.SerializedName

data class KycLinkStatus(@SerializedName("docType") private val docType:String,
                         @SerializedName("linkStatus") private val linkStatus:String) {
    /**
     * A status alone always pairs with the docType "aadhaar".
     */
    constructor(linkStatus: String) : this("aadhaar", linkStatus)
}

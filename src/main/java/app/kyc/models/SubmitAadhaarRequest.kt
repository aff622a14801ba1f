/*
 * Gson request body pairing a transaction id and fwdp string with a UidaiResponse, serialized as a
 * nested JSON object under uidaiResponse.
 */
package app.kyc.models

import com.google.gson.annotations.SerializedName

data class SubmitAadhaarRequest(
        @field:SerializedName(value = "transactionId") val transactionId: String?,
        @field:SerializedName(value = "fwdp") val fwdp: String?,
        @field:SerializedName(value = "uidaiResponse") val uidaiResponse: UidaiResponse?
) {
    override fun toString(): String =
            "SubmitAadhaar(transactionId=$transactionId, fwdp=$fwdp, uidaiResponse=$uidaiResponse)"
}

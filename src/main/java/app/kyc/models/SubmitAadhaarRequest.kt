package app.kyc.models

import json.JsonField

internal data class SubmitAadhaarRequest(
        @field:JsonField(value = "transactionId") val transactionId: String?,
        @field:JsonField(value = "fwdp") val fwdp: String?,
        @field:JsonField(value = "uidaiResponse") val uidaiResponse: UidaiResponse?
) {
    override fun toString(): String =
            "SubmitAadhaar(transactionId=$transactionId, fwdp=$fwdp, uidaiResponse=$uidaiResponse)"
}

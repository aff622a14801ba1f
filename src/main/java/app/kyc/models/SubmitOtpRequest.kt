package app.kyc.models

import json.JsonField

internal data class SubmitOtpRequest(
        @field:JsonField(value = "base64Zip") val base64Zip: String?
) {
    override fun toString(): String = "SubmitOtp(base64Zip=$base64Zip)"
}

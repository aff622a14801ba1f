package app.kyc.models

import json.JsonField

internal data class GetCaptchaRequest(
        @field:JsonField(value = "imageBase64") val imageBase64: String?,
        @field:JsonField(value = "captchaTxnId") val captchaTxnId: String?,
        @field:JsonField(value = "codeVerifier") val codeVerifier: String?,
        @field:JsonField(value = "cookieValue") val cookieValue: String?
) {
    override fun toString(): String =
            "GetCaptcha(imageBase64=$imageBase64, captchaTxnId=$captchaTxnId, codeVerifier=$codeVerifier, cookieValue=$cookieValue)"
}

/*
 * Gson request body carrying a Base64 captcha image with its captcha transaction id, code verifier
 * and cookie value under matching JSON keys.
 */
package app.kyc.models

import com.google.gson.annotations.SerializedName

data class GetCaptchaRequest(
        @field:SerializedName(value = "imageBase64") val imageBase64: String?,
        @field:SerializedName(value = "captchaTxnId") val captchaTxnId: String?,
        @field:SerializedName(value = "codeVerifier") val codeVerifier: String?,
        @field:SerializedName(value = "cookieValue") val cookieValue: String?
) {
    /**
     * Prints every field under the label GetCaptcha, cookie value included.
     */
    override fun toString(): String =
            "GetCaptcha(imageBase64=$imageBase64, captchaTxnId=$captchaTxnId, codeVerifier=$codeVerifier, cookieValue=$cookieValue)"
}

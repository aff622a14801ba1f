/*
 * Gson request body with one field, a Base64 zip string under base64Zip.
 */
package app.kyc.models

import com.google.gson.annotations.SerializedName

data class SubmitOtpRequest(
        @field:SerializedName(value = "base64Zip") val base64Zip: String?
) {
    override fun toString(): String = "SubmitOtp(base64Zip=$base64Zip)"
}

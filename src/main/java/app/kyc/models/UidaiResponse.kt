/*
 * Gson model holding session-active and status values, both as nullable strings.
 */
package app.kyc.models

import com.google.gson.annotations.SerializedName

data class UidaiResponse(
        @field:SerializedName(value = "sessionActive") val sessionActive: String?,
        @field:SerializedName(value = "status") val status: String?
)

/*
 * Holds a login reply's tokens, expiry and email; each stays null when its JSON key is absent.
 */
package auth

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("token") val token: String? = null,
    @SerializedName("expiresAt") val expiresAt: Long? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("extraToken") val extraToken: String? = null
)

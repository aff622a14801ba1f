package auth

import eh.b_2

/**
 * All fields default to null, so a partial response still constructs.
 */
data class LoginResponse(
    @b_2("token") val token: String? = null,
    @b_2("expiresAt") val expiresAt: Long? = null,
    @b_2("email") val email: String? = null,
    @b_2("extraToken") val extraToken: String? = null
)

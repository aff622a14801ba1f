package auth

import eh.b_2

/**
 * Every field defaults to null, so any of them may be absent.
 */
data class AccountInfo(
    @b_2("email") var email: String? = null,
    @b_2("displayName") var displayName: String? = null,
    @b_2("familyName") var familyName: String? = null,
    @b_2("givenName") var givenName: String? = null,
    @b_2("mobile") var mobile: String? = null
)

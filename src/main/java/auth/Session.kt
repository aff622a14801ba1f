package auth

import eh.b_2

/**
 * Property token is keyed as "fbToken"; every field is required and non-null.
 */
data class Session(
    @b_2("status") var status: Boolean,
    @b_2("uid") var uid: String,
    @b_2("fbToken") var token: String,
    @b_2("isTestUser") var isTestUser: Boolean,
    @b_2("skipAnalytics") var skipAnalytics: Boolean
)

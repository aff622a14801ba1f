/*
 * Holds session state read from JSON, where the token property maps to the fbToken key, and
 * exposes status and skipAnalytics under alias names.
 */
package auth

import com.google.gson.annotations.SerializedName

data class Session(
    @SerializedName("status") var status: Boolean,
    @SerializedName("uid") var uid: String,
    @SerializedName("fbToken") var token: String,
    @SerializedName("isTestUser") var isTestUser: Boolean,
    @SerializedName("skipAnalytics") var skipAnalytics: Boolean
) {
    // The bridge's names for status and skipAnalytics.
    val isLoggedIn: Boolean get() = status
    val storeAnalyticsLocally: Boolean get() = skipAnalytics
}

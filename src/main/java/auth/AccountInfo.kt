/*
 * Holds a user's profile fields as mutable, nullable properties that Gson reads and writes under
 * the same JSON key names.
 */
package auth

import com.google.gson.annotations.SerializedName

data class AccountInfo(
    @SerializedName("email") var email: String? = null,
    @SerializedName("displayName") var displayName: String? = null,
    @SerializedName("familyName") var familyName: String? = null,
    @SerializedName("givenName") var givenName: String? = null,
    @SerializedName("mobile") var mobile: String? = null
)

/*
 * Gson-mapped auth result with a token, an expiry value and a private error message, defaulting to
 * empty or zero.
 */
package kyc.data

import com.google.gson.annotations.SerializedName

data class AuthDetail(@SerializedName("token") var token:String = "",
                 @SerializedName("expiresAt") var expiresAt:Long = 0,
                 @SerializedName("errMsg") private var errMsg:String = "")

/*
 * Gson-mapped response envelope whose code, message (JSON key msg) and loosely typed model map are
 * all nullable.
 */
package kyc.data

import com.google.gson.annotations.SerializedName

data class BaseNetworkModel2 (
    @SerializedName("code") var code: String? = null,
    @SerializedName("msg") var message: String? = null,
    @SerializedName("model") var model: Map<String, Any>? = null)

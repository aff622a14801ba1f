/*
 * Generic Gson envelope for a server reply: a code and message typed as always present, plus an
 * optional payload of type T and error code.
 */
package app.kyc.models

import com.google.gson.annotations.SerializedName

data class NetworkResponse<T>(
        @field:SerializedName(value = "code") val code: String,
        @field:SerializedName(value = "model") val model: T?,
        @field:SerializedName(value = "msg") val msg: String,
        @field:SerializedName(value = "errorCode") val errorCode: String?
) {
    /**
     * The payload is printed under the label data.
     */
    override fun toString(): String = "NetworkModel(code=$code, data=$model, msg=$msg, errorCode=$errorCode)"
}

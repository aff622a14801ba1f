/*
 * Gson-mapped response envelope: the JSON keys code, msg and model fill the nullable error code,
 * message and data map.
 */
package com.melvetro.sync.common.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BaseNetworkModel(
    @field:SerializedName("code") var errorCode: Int?,
    @field:SerializedName("msg") var message: String?,
    @field:SerializedName("model") var modelData: Map<String, Any>?,
)

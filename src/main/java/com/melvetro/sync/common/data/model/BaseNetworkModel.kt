package com.melvetro.sync.common.data.model

import androidx.annotation.Keep
import serialization.JsonField

/**
 * All fields are nullable, so keys absent from the JSON can stay null.
 */
@Keep
data class BaseNetworkModel(
    @field:JsonField("code") var errorCode: Int?,
    @field:JsonField("msg") var message: String?,
    @field:JsonField("model") var modelData: Map<String, Any>?,
)

package app.kyc.models

import json.JsonField

data class NetworkResponse<T>(
        @field:JsonField(value = "code") val code: String,
        @field:JsonField(value = "model") val model: T?,
        @field:JsonField(value = "msg") val msg: String,
        @field:JsonField(value = "errorCode") val errorCode: String?
) {
    override fun toString(): String = "NetworkModel(code=$code, data=$model, msg=$msg, errorCode=$errorCode)"
}

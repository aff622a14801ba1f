package kyc.data

import eh.JsonField

/**
 * Every field is nullable and defaults to null, so callers must handle absent values.
 */
data class BaseNetworkModel (
    @JsonField("code") var code: String? = null,
    @JsonField("msg") var message: String? = null,
    @JsonField("model") var modelData: Map<String, Any>? = null)

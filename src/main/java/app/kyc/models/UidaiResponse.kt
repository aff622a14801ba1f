package app.kyc.models

import json.JsonField

internal data class UidaiResponse(
        @field:JsonField(value = "sessionActive") val sessionActive: String?,
        @field:JsonField(value = "status") val status: String?
)

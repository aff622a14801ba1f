package com.melvetro.sync.data.model

import androidx.annotation.Keep

/**
 * One sync request from the host app: who asked for it (source, sourceId) and why (triggerType).
 * Stored as JSON in pending_request_entity.requests.
 */
@Keep
data class SyncBuilder(
    var source: String = "",
    var sourceId: String = "",
    var triggerType: String = ""
)

package com.melvetro.sync.data.db.entity

import androidx.annotation.Keep

/**
 * A sync request kept for later (row of pending_request_entity); requests holds the SyncBuilder
 * as JSON. A requestId of 0 lets the database pick the id.
 */
@Keep
data class PendingRequestEntity(
    val requestId: Int,
    val cid: String?,
    val time: String?,
    val requests: String?,
    val requestStatus: String?,
    val sdkVersion: String?,
    val builderVersion: String?
)

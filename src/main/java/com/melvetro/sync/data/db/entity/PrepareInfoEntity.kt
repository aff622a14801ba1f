package com.melvetro.sync.data.db.entity

import androidx.annotation.Keep

/**
 * One prepared sync file (row of prepare_info_entity, keyed by syncId); status moves through
 * DATA_READY, DATA_UPLOADED, SYNC_METADATA_POSTED and SYNC_METADATA_UPDATED.
 */
@Keep
data class PrepareInfoEntity(
    var cid: String,
    var syncId: String,
    var time: String,
    var filePath: String,
    var fileName: String,
    var status: String
)

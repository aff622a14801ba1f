/*
 * Holds one app-sync metadata record as mutable strings; all fields except cid and syncId default
 * to empty.
 */
package com.melvetro.sync.apps.data.db.entity

import androidx.annotation.Keep

@Keep
data class AppsSyncMetadataEntity(
    var cid: String,
    var syncId: String,
    var numApps: String = "",
    var appSyncTime: String = "",
    var syncState: String = "",
    var errorMessage: String = ""
)

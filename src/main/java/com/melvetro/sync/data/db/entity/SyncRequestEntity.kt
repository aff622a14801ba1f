/*
 * Holds one sync request as mutable string fields for identifiers, device and app details, SMS
 * counts, timestamps, state and error text; only cid, syncId, requestType and syncTime lack
 * defaults, and isRooted alone defaults to "0" rather than empty.
 */
package com.melvetro.sync.data.db.entity

import androidx.annotation.Keep

/**
 * Stops code shrinking from renaming or removing the class and its fields, so anything that reads
 * them by name still finds them.
 */
@Keep
data class SyncRequestEntity(
    var cid: String,
    var syncId: String,
    var requestType: String,
    var deviceId: String = "",
    var ipAddress: String = "",
    var isPhoneEnabled: String = "",
    var isSMSEnabled: String = "",
    var isSyncIncremental: String = "",
    var numSms: String = "",
    var numSyncSms: String = "",
    var osVersion: String = "",
    var syncSdkVersion: String = "",
    var appVersion: String = "",
    var appVersionCode: String = "",
    var source: String = "",
    var sourceId: String = "",
    var filePath: String = "",
    var appType: String = "",
    var isRooted: String = "0",
    var syncStartTime: String = "",
    var smsSyncTime: String = "",
    var syncDataPrepareStartTime: String = "",
    var syncDataPrepareCompleteTime: String = "",
    var syncTime: String,
    var syncState: String = "",
    var errorMessage: String = ""
)

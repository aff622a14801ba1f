package com.melvetro.sync.data.db.entity

import androidx.annotation.Keep

/**
 * Device details gathered for one sync (row of info_device_entity, keyed by syncId).
 */
@Keep
data class DeviceInfoEntity(
    var cid: String,
    var syncId: String,
    var time: String,
    var deviceId: String,
    var device: String,
    var model: String,
    var sdCapacity: String,
    var ipAddress: String,
    var appVersionCode: String,
    var osVersion: String,
    var appVersion: String,
    var socRawMetadata: String,
    var deviceMetadata: String
)

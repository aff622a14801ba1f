package com.melvetro.sync.data.db.dao

import com.melvetro.sync.common.data.db.dao.base.BaseDao
import com.melvetro.sync.data.db.entity.SyncRequestEntity

interface SyncRequestDao : BaseDao<SyncRequestEntity> {
    fun updatePhonePermission(isPhoneEnabled: String, syncId: String)

    fun updateSMSPermission(isSMSEnabled: String, syncId: String)

    fun setSyncTotalNumOfSMS(syncId: String, numSms: String, numSyncSms: String, isSMSEnabled: String, smsSyncTime: String)

    fun setDeviceDetail(syncId: String, deviceId: String, ipAddress: String, isPhoneEnabled: String)

    fun setSyncState(syncId: String, syncState: String)

    fun setSyncKind(isSyncIncremental: String, syncId: String)

    fun setSyncPrepareStartState(syncId: String, syncState: String, syncDataPrepareStartTime: String)

    fun setSyncPreparedState(syncId: String, syncState: String, syncDataPrepareCompleteTime: String)

    fun setSyncCompleteState(syncId: String, syncState: String, syncTime: String)

    fun setSyncStateWithError(syncId: String, syncState: String, errorMessage: String)

    fun getSyncReqEntity(syncId: String): SyncRequestEntity?

    fun fetchAllData(): List<SyncRequestEntity>

    fun getLastSyncId(): String?

    fun getLastSyncTime(syncState: String): Long

    fun getSyncState(syncId: String): String?

    fun getSyncStartTime(syncId: String): String?

    fun fetchLastSyncRequest(source: String): SyncRequestEntity?

    fun fetchLastSyncRequest(): SyncRequestEntity?
}

package com.melvetro.sync.workers

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import app.prefs.PrefsStore
import app.sync.work.SyncReporter
import com.melvetro.sync.Sync
import com.melvetro.sync.common.addon.AddOns
import com.melvetro.sync.common.addon.callbacks.AddOnTask
import com.melvetro.sync.common.log.Logger
import com.melvetro.sync.common.util.Constants
import com.melvetro.sync.common.util.DateUtils
import com.melvetro.sync.common.util.DeviceUtil
import com.melvetro.sync.common.util.StringUtils
import com.melvetro.sync.common.util.WorkerExt
import com.melvetro.sync.data.db.RoomDatabaseService
import com.melvetro.sync.data.db.entity.DeviceInfoEntity
import com.melvetro.sync.data.db.entity.SyncRequestEntity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The sync chain's step after CheckWorker: keeps the device's details for the sync (its
 * info_device_entity row and the request row's device fields), then has the add-on modules gather
 * their data.
 */
class FetchSystemInfoWorker(context: Context, val workerParams: WorkerParameters) :
    ListenableWorker(context, workerParams) {
    val tag: String by lazy { "FetchSystemInfoWorker" }
    val database: RoomDatabaseService = RoomDatabaseService.getInstance(applicationContext)
    val workData: Data get() = inputData
    var userId: String = ""
    var syncId: String = ""
    var syncRequest: SyncRequestEntity? = null
    lateinit var result: SettableFuture<Result>

    @SuppressLint("RestrictedApi", "CheckResult")
    override fun startWork(): SettableFuture<Result> {
        Logger.logInfo(tag, "Started")
        result = SettableFuture.create()
        userId = inputData.getString(Constants.USER_ID) ?: PrefsStore.defaultUserId()
        syncId = inputData.getString(Constants.SYNC_ID) ?: PrefsStore.defaultSyncId()
        Completable.fromAction { fetchSystemInfo(this) }.subscribeOn(Schedulers.io()).subscribe()
        return result
    }

    /** The device's details for this sync, from what the SDK has; no value for a field stays "". */
    fun saveDeviceInfo() {
        val deviceId = DeviceUtil.getAndroidId(applicationContext)
        database.deviceInfoDao().insert(
            DeviceInfoEntity(
                userId, syncId, DateUtils.currentTimeStampSimpleFormat, deviceId, Build.DEVICE, Build.MODEL, "", "",
                PrefsStore.preferences?.getString("pref_app_version_code", "").orEmpty(), Build.VERSION.RELEASE,
                PrefsStore.preferences?.getString("pref_app_version_name", "").orEmpty(), "",
                Sync.getInstance()?.getDeviceMetadata().orEmpty()
            )
        )
        database.syncRequestDao().setDeviceDetail(syncId, deviceId, "", "")
    }

    /** The modules gather their data for this sync; the work ends when they all have. */
    @SuppressLint("RestrictedApi")
    fun requestAddOnData() {
        AddOns.getData(
            applicationContext, workData.getIntArray(Constants.KEY_SYNC_LIST) ?: IntArray(0), workData.keyValueMap,
            object : AddOnTask {
                override fun onTaskCompleted(success: Any?) {
                    result.set(Result.success())
                }
            })
    }

    companion object {

        /** Moves the sync to PROGRESS and runs both steps, unless a failed sync has used up its attempts. */
        @SuppressLint("RestrictedApi")
        private fun fetchSystemInfo(worker: FetchSystemInfoWorker) {
            val syncRequestEntity = worker.database.syncRequestDao().getSyncReqEntity(worker.syncId)
            worker.syncRequest = syncRequestEntity
            // A missing sync entity gives an empty state. That is not "FAILED", so the work
            // goes ahead.
            val syncState = syncRequestEntity?.syncState ?: ""
            Logger.logDebug(worker.tag, "State $syncState")
            val state = "FAILED"
            val failed = syncState == state
            val workerParams = worker.workerParams
            val database = worker.database
            // Device info from a failed run is deleted before a retry. Once the attempt limit
            // is reached, the failure is reported, cleanup runs and the result is failure,
            // with no further work.
            if (failed) {
                database.deviceInfoDao().deleteDataOf(worker.syncId)
                if (with(WorkerExt) { worker.isMaxAttemptCountReached(PrefsStore.getMaxAttemptCount()) }) {
                    SyncReporter.notifySyncFailure(
                        worker.applicationContext,
                        Exception("retry_limit_reached"), syncState,
                        worker.syncId, worker.userId, workerParams.runAttemptCount,
                        worker.tag
                    )
                    AddOns.syncCleanUp(worker.workData)
                    SyncReporter.syncProcessed(worker.applicationContext)
                    worker.result.set(ListenableWorker.Result.failure())
                    return
                }
            }
            database.syncRequestDao().setSyncState(worker.syncId, "PROGRESS")
            try {
                worker.saveDeviceInfo()
                worker.requestAddOnData()
            } catch (e: Exception) {
                // Any exception from either step is reported and stored with state "FAILED".
                // handleNull covers a null localizedMessage.
                SyncReporter.notifySyncFailure(
                    worker.applicationContext,
                    e, state, worker.syncId, worker.userId, workerParams.runAttemptCount,
                    worker.tag
                )
                database.syncRequestDao().setSyncStateWithError(
                    worker.syncId, state, StringUtils.handleNull(
                        e.localizedMessage
                    )
                )
                Logger.logError(
                    worker.tag,
                    "Failed: " + e.localizedMessage
                )
                val workResult: ListenableWorker.Result
                // The result depends on the log level. The basic level and the case where no
                // level matches both retry.
                if (Logger.isLevelFull) {
                    val data = worker.workData
                    workResult = ListenableWorker.Result.success(data)
                } else if (Logger.isLevelBody) {
                    workResult = ListenableWorker.Result.failure()
                } else if (Logger.isLevelBasic) {
                    workResult = ListenableWorker.Result.retry()
                } else {
                    workResult = ListenableWorker.Result.retry()
                }
                worker.result.set(workResult)
            }
        }
    }
}

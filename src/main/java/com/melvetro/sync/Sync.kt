package com.melvetro.sync

import android.content.Context
import android.os.Build
import androidx.annotation.Keep
import androidx.core.content.pm.PackageInfoCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.sync.work.CheckMaxSyncTimeTask
import app.sync.work.LoadSyncInfoTask
import com.google.gson.JsonObject
import com.melvetro.sync.common.SyncUtils
import com.melvetro.sync.common.addon.AddOns
import com.melvetro.sync.common.data.pref.NetworkPreferences
import com.melvetro.sync.common.util.Constants
import com.melvetro.sync.common.util.DeviceUtil
import com.melvetro.sync.common.util.FileUtils
import com.melvetro.sync.common.util.WorkerExt
import com.melvetro.sync.data.db.RoomDatabaseService
import com.melvetro.sync.data.db.entity.PrepareInfoEntity
import com.melvetro.sync.data.model.SyncBuilder
import com.melvetro.sync.workers.CheckWorker
import com.melvetro.sync.workers.FetchSystemInfoWorker
import com.melvetro.sync.workers.UploadWorker
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.UUID
import app.prefs.PrefsStore
import reflect.holders.ObjectRef

/**
 * The sync SDK's entry: sets up its stores, starts a sync for a [SyncBuilder] as one unique work
 * chain (CheckWorker, FetchSystemInfoWorker, add-on work, UploadWorker), and clears the SDK's data.
 */
@Keep
class Sync private constructor() {

    /**
     * Starts a sync. When one is on record, its work is replaced only once it has run longer
     * than the max sync time (CheckMaxSyncTimeTask); otherwise work still queued is kept.
     */
    fun triggerSync(context: Context, syncBuilder: SyncBuilder) {
        val appContext = context.applicationContext
        val lastSyncId = PrefsStore.defaultSyncId()
        val syncStartTime = ObjectRef<String?>()
        val dataInfo = ObjectRef<PrepareInfoEntity?>()
        Completable.fromAction(
            LoadSyncInfoTask(lastSyncId, syncStartTime, RoomDatabaseService.getInstance(appContext), dataInfo)
        ).andThen(
            Completable.fromAction(
                CheckMaxSyncTimeTask(syncStartTime, MAX_SYNC_TIME_HOURS, ReplaceWorkAction(appContext, syncBuilder), dataInfo)
            )
        ).subscribeOn(Schedulers.io()).subscribe()
    }

    internal fun enqueueSync(context: Context, syncBuilder: SyncBuilder, policy: ExistingWorkPolicy) {
        val listener = SyncUtils.getSyncListener(context)
        val syncId = UUID.randomUUID().toString()
        PrefsStore.preferences?.edit()
            ?.putString("pref_sync_id", syncId)
            ?.putString("pref_source", syncBuilder.source)
            ?.putString("pref_source_id", syncBuilder.sourceId)
            ?.putString("pref_sync_trigger_type", syncBuilder.triggerType)
            ?.apply()
        val syncList = PrefsStore.preferences?.getString("pref_sync_list", "").orEmpty()
            .split(",").mapNotNull { it.trim().toIntOrNull() }.toMutableList()
        val workData = linkedMapOf<String, Any?>(
            Constants.USER_ID to PrefsStore.defaultUserId(),
            Constants.SYNC_ID to syncId,
            Constants.SYNC_SOURCE to syncBuilder.source,
            Constants.SYNC_SOURCE_ID to syncBuilder.sourceId,
            Constants.SYNC_TRIGGER_TYPE to syncBuilder.triggerType,
            Constants.PENDING_REQ_ID to PrefsStore.defaultPendingRequestId(),
            Constants.SYNC_API_URL to listener?.getApiBaseUrl(),
            Constants.SYNC_STORAGE_URL to listener?.getFirebaseStorageUrl(),
            Constants.SYNC_STORAGE_UID to listener?.getFirebaseUid(),
            Constants.SYNC_STORAGE_TYPE to NetworkPreferences.getStorageType()
        )
        val inputData = WorkerExt.buildWorkData(workData)
            .putIntArray(Constants.KEY_SYNC_LIST, syncList.toIntArray())
            .build()
        val checkWork = OneTimeWorkRequest.Builder(CheckWorker::class.java)
            .setInputData(inputData).addTag(Constants.SYNC_REQUEST_WORK).build()
        val systemInfoWork = OneTimeWorkRequest.Builder(FetchSystemInfoWorker::class.java)
            .setInputData(inputData).addTag(Constants.SYNC_REQUEST_WORK).build()
        val continuation = AddOns.onStartSync(
            syncList,
            WorkManager.getInstance(context).beginUniqueWork(Constants.SYNC_REQUEST_WORK, policy, checkWork)
                .then(systemInfoWork),
            workData.filterValues { it != null }.mapValues { it.value as Any }
        )
        // onStartSync leaves in syncList only the modules that take part: with none, there is
        // nothing to upload.
        if (syncList.isEmpty()) {
            continuation.enqueue()
            return
        }
        val uploadWork = OneTimeWorkRequest.Builder(UploadWorker::class.java)
            .setInputData(inputData).addTag(Constants.SYNC_REQUEST_WORK).build()
        continuation.then(uploadWork).enqueue()
    }

    /**
     * The device's details as a JSON object string.
     */
    fun getDeviceMetadata(): String? {
        val context = appContext ?: return null
        val metadata = JsonObject()
        metadata.addProperty("deviceId", DeviceUtil.getAndroidId(context))
        metadata.addProperty("device", Build.DEVICE)
        metadata.addProperty("model", Build.MODEL)
        metadata.addProperty("manufacturer", Build.MANUFACTURER)
        metadata.addProperty("osVersion", Build.VERSION.RELEASE)
        metadata.addProperty("appVersion", PrefsStore.preferences?.getString("pref_app_version_name", ""))
        metadata.addProperty("appVersionCode", PrefsStore.preferences?.getString("pref_app_version_code", ""))
        return metadata.toString()
    }

    /**
     * Cancels the running sync and removes everything the SDK stored: database rows, output
     * files, add-on data and preferences.
     */
    fun clearData(context: Context) {
        val appContext = context.applicationContext
        clearAllData = true
        WorkManager.getInstance(appContext).cancelUniqueWork(Constants.SYNC_REQUEST_WORK)
        Completable.fromAction { RoomDatabaseService.getInstance(appContext).clearAllTables() }
            .subscribeOn(Schedulers.io()).subscribe()
        FileUtils.deleteDirectory(appContext)
        AddOns.clearData(appContext)
        AddOns.clearExcludedModuleData(appContext)
        NetworkPreferences.clearData() // PrefsStore's keys live in this file too
    }

    companion object {
        private const val MAX_SYNC_TIME_HOURS = 12

        @Volatile
        private var instance: Sync? = null

        private var appContext: Context? = null

        /**
         * Set by clearData so the cancelled workers skip their own clean-up once.
         */
        @JvmStatic
        var clearAllData: Boolean = false

        @JvmStatic
        fun getInstance(): Sync? = instance

        /**
         * Sets up the SDK's stores for the host app; the host Application is its SyncListener.
         */
        @JvmStatic
        @Synchronized
        fun initialize(context: Context): Sync {
            val app = context.applicationContext
            appContext = app
            SyncUtils.setSyncListener(app)
            PrefsStore.init(app) // opens NetworkPreferences' file, which PrefsStore shares
            RoomDatabaseService.getInstance(app)
            AddOns.initialize(app)
            return instance ?: Sync().also { instance = it }
        }

        /**
         * Sets up the SDK and keeps the app's version name and code; the listener hears of a
         * version other than the kept one.
         */
        @JvmStatic
        fun init(context: Context, callback: () -> Unit) {
            initialize(context)
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            val versionName = info.versionName.orEmpty()
            val versionCode = PackageInfoCompat.getLongVersionCode(info).toString()
            val keptCode = PrefsStore.preferences?.getString("pref_app_version_code", "").orEmpty()
            val keptName = PrefsStore.preferences?.getString("pref_app_version_name", "").orEmpty()
            if (keptCode.isNotEmpty() && (keptCode != versionCode || keptName != versionName)) {
                SyncUtils.getSyncListener(context)?.onAppVersionChange()
            }
            PrefsStore.preferences?.edit()
                ?.putString("pref_app_version_name", versionName)
                ?.putString("pref_app_version_code", versionCode)
                ?.apply()
            callback()
        }
    }
}

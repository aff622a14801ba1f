package com.melvetro.sync.apps.addon

import android.content.Context
import android.net.Uri
import androidx.annotation.Keep
import androidx.core.content.pm.PackageInfoCompat
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.background.PairCallback
import com.melvetro.sync.apps.data.db.AppsDbService
import com.melvetro.sync.apps.data.db.entity.AppInfoEntity
import com.melvetro.sync.apps.data.db.entity.AppsSyncMetadataEntity
import com.melvetro.sync.common.addon.IAddOn
import com.melvetro.sync.common.addon.callbacks.ModuleTask
import com.melvetro.sync.common.util.Constants
import com.melvetro.sync.common.util.DateUtils
import com.melvetro.sync.common.util.DeviceUtil
import com.melvetro.sync.common.util.FileUtils
import com.melvetro.sync.data.db.RoomDatabaseService
import com.melvetro.sync.data.db.entity.PrepareInfoEntity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import reflect.holders.ObjectRef

/**
 * The apps module (AddOns.Modules.APPS, sync tag 3), which AddOns loads by name: it keeps the
 * installed apps of a sync in its database (sync-apps-db), writes them to the file that
 * UploadWorker uploads, with that file's prepare info, and reports its metadata to the sync.
 */
@Keep
class AppsAddOnImpl : IAddOn {

    override fun initialize(context: Context) {
        database = AppsDbService.getInstance(context)
    }

    override fun clearData(context: Context) {
        Completable.fromAction { AppsDbService.getInstance(context).clearAllTables() }
            .subscribeOn(Schedulers.io()).subscribe()
    }

    /** Keeps the installed apps (the package manager's) as this sync's rows, in place of the last sync's. */
    override fun getData(context: Context, params: Map<String, Any?>, moduleTask: ModuleTask) {
        val cid = params[Constants.USER_ID].toString()
        val syncId = params[Constants.SYNC_ID].toString()
        val pm = context.packageManager
        val apps = pm.getInstalledPackages(0).map {
            AppInfoEntity(
                cid, syncId, it.packageName, it.applicationInfo?.loadLabel(pm)?.toString(), it.applicationInfo?.sourceDir,
                PackageInfoCompat.getLongVersionCode(it).toString(), it.versionName,
                it.firstInstallTime.toString(), it.lastUpdateTime.toString()
            )
        }
        val db = AppsDbService.getInstance(context)
        db.getAppInfoDao().deleteAll()
        db.getAppInfoDao().insertAll(apps)
        db.getAppsMetadataDao().insert(
            AppsSyncMetadataEntity(cid, syncId, apps.size.toString(), DateUtils.currentTimeStampSimpleFormat, "PREPARED")
        )
        moduleTask.onTaskCompleted(apps, false)
    }

    override fun syncCleanUp(params: Data) {
        val db = database ?: return
        val syncId = params.getString(Constants.SYNC_ID) ?: return
        Completable.fromAction { db.getAppInfoDao().deleteDataOf(syncId) }.subscribeOn(Schedulers.io()).subscribe()
    }

    /** Writes the kept apps to this sync's file and reports its Uri. */
    override fun prepareSyncData(context: Context, params: Map<String, Any?>, moduleTask: ModuleTask) {
        val syncId = params[Constants.SYNC_ID].toString()
        val apps = AppsDbService.getInstance(context).getAppInfoDao().fetchAllApps()
        val file = FileUtils.createJSONFile(context, syncId, "$syncId.json", apps, DeviceUtil.getAndroidId(context), mapInfo = params)
        moduleTask.onTaskCompleted(listOfNotNull(file), false)
    }

    override fun prepareSyncMetadata(context: Context, params: Map<String, Any?>, moduleTask: ModuleTask) {
        val metadata = ObjectRef<AppsSyncMetadataEntity?>()
        Completable.fromAction {
            metadata.value = AppsDbService.getInstance(context).getAppsMetadataDao().getAppsMetadata(params[Constants.SYNC_ID].toString())
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(PairCallback(metadata, moduleTask))
    }

    /** The sync's info reached the server: its apps metadata is marked SUCCESS. */
    override fun updateSyncMetadata(context: Context, params: Map<String, Any?>, moduleTask: ModuleTask) {
        Completable.fromAction {
            val dao = AppsDbService.getInstance(context).getAppsMetadataDao()
            dao.getAppsMetadata(params[Constants.SYNC_ID].toString())?.let { dao.update(it.copy(syncState = "SUCCESS")) }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorComplete()
            .subscribe { moduleTask.onTaskCompleted(null, false) }
    }

    override fun onUserSyncInfoReceived(context: Context, params: Map<String, Any?>, moduleTask: ModuleTask) =
        moduleTask.onTaskCompleted(null, false)

    /** The module's step of the sync chain, run after FetchSystemInfoWorker and before UploadWorker. */
    override fun onStartSync(params: Map<String, Any?>): Any? =
        OneTimeWorkRequest.Builder(AppsWorker::class.java).setInputData(Data.Builder().putAll(params).build())
            .addTag(Constants.SYNC_REQUEST_WORK).build()

    /**
     * Writes the apps that getData kept (FetchSystemInfoWorker asks for them) to their file and
     * records it as ready (DATA_READY) for UploadWorker.
     */
    class AppsWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
        override fun doWork(): Result {
            val params = inputData.keyValueMap
            var reported: Any? = null
            val task = object : ModuleTask {
                override fun onTaskCompleted(success: Any?, isVolumeBackupFile: Boolean) {
                    reported = success
                }
            }
            AppsAddOnImpl().prepareSyncData(applicationContext, params, task)
            val file = File(((reported as List<*>).firstOrNull() as? Uri)?.path ?: return Result.failure())
            RoomDatabaseService.getInstance(applicationContext).prepareInfoDao().insert(
                PrepareInfoEntity(
                    params[Constants.USER_ID].toString(), params[Constants.SYNC_ID].toString(),
                    DateUtils.currentTimeStampSimpleFormat, file.path, file.name, "DATA_READY"
                )
            )
            return Result.success()
        }
    }

    companion object {
        private var database: AppsDbService? = null
    }
}

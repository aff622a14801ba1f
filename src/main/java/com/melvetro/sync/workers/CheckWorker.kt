package com.melvetro.sync.workers

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import com.melvetro.sync.common.SyncUtils
import com.melvetro.sync.common.addon.callbacks.AddOnTask
import com.melvetro.sync.common.callbacks.TokenListener
import com.melvetro.sync.common.data.model.BaseNetworkModel
import com.melvetro.sync.common.log.Logger
import com.melvetro.sync.common.network.EndpointServices
import com.melvetro.sync.common.network.NetworkClient
import com.melvetro.sync.common.util.DateUtils
import com.melvetro.sync.common.util.DeviceUtil
import com.melvetro.sync.common.util.StringUtils
import com.melvetro.sync.common.util.TokenProvider
import com.melvetro.sync.data.db.RoomDatabaseService
import com.melvetro.sync.data.db.entity.SyncRequestEntity
import java.util.Objects
import app.prefs.PrefsStore
import app.sync.work.SyncReporter

class CheckWorker(context: Context, workerParams: WorkerParameters) : ListenableWorker(context, workerParams),
    TokenListener {
    val tag: String by lazy { "CheckWorker" }

    init {
        // This runs before the property initializers below that read PrefsStore.preferences, since
        // Kotlin runs them in declaration order. It must stay above them.
        PrefsStore.init(applicationContext)
    }

    private val disposables = CompositeDisposable()
    private var apiBaseUrl: String = ""
    val database: RoomDatabaseService = RoomDatabaseService.getInstance(applicationContext)
    var outputData: Data = Data.Builder().build()
    var userId: String = ""
    var syncId: String = ""
    /**
     * When preferences is null, toString() on the null gives the text "null", not "". The same
     * holds for the other .toString() reads here.
     */
    private val appVersionName = PrefsStore.preferences?.getString("pref_app_version_name", "").toString()
    private val appVersionCode = PrefsStore.preferences?.getString("pref_app_version_code", "").toString()
    var syncSource: String = ""
    var syncSourceId: String = ""
    private val appType = PrefsStore.preferences?.getString("pref_app_type", "").toString()
    private val syncList = PrefsStore.preferences?.getString("pref_sync_list", "").toString()
    private val isRooted = PrefsStore.preferences?.getString("pref_is_device_rooted", "0") ?: "0"
    var syncTriggerType: String = ""
    /**
     * Captured when the worker is built, not when the request is generated.
     */
    private val timestamp = DateUtils.currentTimeStampSimpleFormat
    private var pendingRequestId: String? = null
    private var smsSyncTime: Long = 0
    private var lastSyncTime: Long = 0
    /**
     * Assigned only in startWork. Completing it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var result: SettableFuture<Result>
    private var endpoints: EndpointServices? = null
    var syncRequest: SyncRequestEntity? = null
    private var generatedRequest: SyncRequestEntity? = null

    override fun onStopped() {
        val error = Exception("CANCELLED")
        // Falls back to PENDING when no stored request was loaded.
        val lastStatus = syncRequest?.syncState ?: "PENDING"
        SyncReporter.notifySyncFailure(applicationContext, error, lastStatus, syncId, userId, runAttemptCount, syncSource)
        disposables.dispose()

        NetworkClient.disposeConnection()

        SyncReporter.clearSyncData(applicationContext, syncId, pendingRequestId)
    }

    @SuppressLint("RestrictedApi", "CheckResult")
    override fun startWork(): SettableFuture<Result> {
        Logger.logInfo(tag, "Started")

        result = SettableFuture.create()
        endpoints = NetworkClient.getInstance()

        // Under full logging a failure returns this, so it is the input data unless postSyncResult
        // replaced it.
        outputData = inputData

        userId = outputData.getString("UserId") ?: PrefsStore.defaultUserId()
        syncId = outputData.getString("SyncId") ?: PrefsStore.defaultSyncId()
        syncSource = outputData.getString("syncSource")
            ?: PrefsStore.preferences?.getString("pref_source", "").toString()
        syncSourceId = outputData.getString("syncSourceId")
            ?: PrefsStore.preferences?.getString("pref_source_id", "").toString()
        apiBaseUrl = outputData.getString("syncApiUrl") ?: SyncUtils.getSyncListener(applicationContext)?.getApiBaseUrl() ?: ""

        pendingRequestId = outputData.getString("PendingRequestId") ?: PrefsStore.defaultPendingRequestId()
        syncTriggerType = outputData.getString("syncTriggerType") ?: PrefsStore.defaultSyncTriggerType()

        // syncId is checked first, so when both are blank the reason is "sync_id_blank".
        if (StringUtils.isEmptyString(syncId) || StringUtils.isEmptyString(userId)) {
            val reason = if (StringUtils.isEmptyString(syncId)) "sync_id_blank" else "user_id_blank"
            SyncReporter.notifySyncFailure(applicationContext, Exception(reason), "FAILED", syncId, userId, runAttemptCount, syncSource)
            SyncReporter.syncProcessed(applicationContext)
            result.set(Result.failure())
            return result
        }

        // Load any stored request for this sync, then ask for a token
        Completable.fromAction {
            syncRequest = database.syncRequestDao().getSyncReqEntity(syncId)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The listener is set before fetching, so the success or failure callback reaches
                // this worker.
                TokenProvider.setTokenListener(this)
                TokenProvider.fetchToken()
            }

        // Any Throwable given to this handler is wrapped and reported as a failure with no
        // response map.
        RxJavaPlugins.setErrorHandler {
            reportFailure(Exception(it), null)
        }

        return result
    }

    @SuppressLint("CheckResult")
    fun generateSyncRequest() {
        // A new row is built only when none is stored for syncId. fetchLastSyncInfo then runs from
        // the callback after the insert block.
        if (syncRequest == null) {
            generatedRequest = SyncRequestEntity(
                userId,
                syncId,
                syncList,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                Build.VERSION.RELEASE!!,
                "1.3.2",
                appVersionName,
                appVersionCode,
                syncSource,
                syncSourceId,
                "",
                appType,
                isRooted,
                timestamp,
                "",
                "",
                "",
                "",
                "PENDING",
                ""
            )

            Completable.fromAction {
                generatedRequest?.let { database.syncRequestDao().insert(it) }
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    fetchLastSyncInfo()
                }

            Logger.logInfo(tag, "Sync Request Generated")
            Logger.logDebug(tag, "syncId: $syncId")
            Logger.logDebug(tag, "syncState: PENDING")
        } else {
            fetchLastSyncInfo()

            Logger.logInfo(tag, "Sync Request Present")
            Logger.logDebug(tag, "syncId: ${syncRequest?.syncId}")
            Logger.logDebug(tag, "syncState: ${syncRequest?.syncState}")
        }

        // Logged when this method returns. The result is completed later by postSyncResult or
        // reportFailure.
        Logger.logInfo(tag, "Finished")
    }

    @SuppressLint("RestrictedApi")
    fun fetchLastSyncInfo() {
        val lastSyncTime = PrefsStore.preferences?.getLong("pref_last_sync_time", 0L) ?: 0L
        val isStale = PrefsStore.preferences?.getBoolean("pref_is_stale_last_sync_info", false) == true
        // Persisted info is used only when it is not flagged stale and both stored times are
        // nonzero. On this path smsSyncTime in the output stays 0, because the field is not loaded
        // from prefs.
        if (!isStale && lastSyncTime != 0L &&
            (PrefsStore.preferences?.getLong("pref_sms_last_sync_time", 0L) ?: 0L) != 0L
        ) {
            Logger.logInfo(tag, "Last Sync Time Persisted: $lastSyncTime")
            postSyncResult(this, "PROGRESS", lastSyncTime)
            return
        }

        var success = false
        var exception = Exception("GET_FAILED")
        var errorMessage = ""
        var userSyncInfo: MutableMap<String, Any> = LinkedHashMap()
        val androidId = DeviceUtil.getAndroidId(applicationContext)
        val endpoints = this.endpoints
        if (endpoints != null) {
            // The trailing slash is removed so the endpoint path joins cleanly.
            val lastSyncRequest = endpoints.getLastSyncTime(apiBaseUrl.removeSuffix("/"), androidId)
            Objects.requireNonNull(lastSyncRequest, "item is null")
            val io = Schedulers.io()
            // This block picks posting or failure from success, exception and errorMessage, which
            // the observer below sets.
            val request = Single.just(lastSyncRequest).subscribeOn(io).observeOn(io).doFinally {
                if (success) {
                    StaleInfoTaskCallback(this).onTaskCompleted(userSyncInfo)
                } else {
                    reportFailure(exception, mapOf("errorMessage" to errorMessage))
                }
            }
            val observer = request.subscribe(
                { networkModel ->
                    var response: BaseNetworkModel? = null
                    try {
                        // A failed cast leaves response null, so errorCode is null and the fetch
                        // fails with "null".
                        @Suppress("UNCHECKED_CAST")
                        response = networkModel.blockingGet()
                    } catch (exe: Exception) {
                        // An unreadable response is treated as a missing one
                    }
                    Logger.logDebug(tag, "GET Response: $response")

                    val errorCode = response?.errorCode
                    var isSuccess = true
                    // A 453 counts as success without reading modelData, so userSyncInfo stays
                    // empty and both times stay 0. A 449 or 403 becomes "INVALID_SESSION". Any
                    // other code becomes its text, e.g. 500 gives "500", and a null code gives
                    // "null".
                    if (errorCode == 200) {
                        userSyncInfo = response.modelData?.toMutableMap() ?: LinkedHashMap()
                        // as? String yields null when the key is missing or not a String.
                        this.lastSyncTime = DateUtils.parseDate(response.modelData?.get("lastSyncTime") as? String)
                        smsSyncTime = DateUtils.parseDate(response.modelData?.get("smsSyncTime") as? String)
                    } else if (errorCode != 453) {
                        errorMessage = if (errorCode == 449 || errorCode == 403) {
                            "INVALID_SESSION"
                        } else {
                            errorCode.toString()
                        }
                        isSuccess = false
                    }
                    success = isSuccess
                },
                { ex ->
                    Logger.logError(tag, "Exception: ${ex.localizedMessage}")
                    exception = ex as Exception
                    errorMessage = exception.localizedMessage ?: ""
                    Logger.logStackTrace(exception)
                    success = false
                }
            )
            disposables.add(observer)
        }
    }

    /**
     * The argument is ignored. It clears the stale flag, then posts the lastSyncTime stored on the
     * worker.
     */
    class StaleInfoTaskCallback(val worker: CheckWorker) : AddOnTask {
        override fun onTaskCompleted(o: Any?) {
            if (PrefsStore.preferences?.getBoolean("pref_is_stale_last_sync_info", false) == true) {
                PrefsStore.setStaleLastSyncInfo(false)
            }
            postSyncResult(worker, "PROGRESS", worker.lastSyncTime)
        }
    }

    @SuppressLint("RestrictedApi")
    fun reportFailure(error: Exception, response: Map<String, String>?) {
        Completable.fromAction {
            database.syncRequestDao().setSyncStateWithError(syncId, "FAILED", error.localizedMessage ?: "")
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()

        SyncReporter.notifySyncFailure(applicationContext, error, "FAILED", syncId, userId, runAttemptCount, syncSource, response)
        Logger.logError(tag, "Failed: ${error.localizedMessage}")

        // The Result depends on the log level: full gives success with outputData, body gives
        // failure, anything else gives retry.
        result.set(
            when {
                Logger.isLevelFull -> Result.success(outputData)
                Logger.isLevelBody -> Result.failure()
                Logger.isLevelBasic -> Result.retry()
                else -> Result.retry()
            }
        )
    }

    @SuppressLint("RestrictedApi")
    override fun onTokenFetchSuccess(token: String, expirytime: Long) {
        TokenProvider.token = token

        // Exceptions thrown while generating the request become a failure result instead of
        // escaping the token callback.
        try {
            generateSyncRequest()
        } catch (ex: Exception) {
            reportFailure(ex, null)
        }
    }

    override fun onTokenFetchFailed(reason: String) {
        // An empty reason is replaced with "Token Fetch Failed".
        reportFailure(Exception(if (StringUtils.isEmptyString(reason)) "Token Fetch Failed" else reason), null)
    }

    companion object {

        private fun postSyncResult(worker: CheckWorker, state: String, progress: Long = 0L, progressMessage: String = "") {
            Completable.fromAction {
                // The state is matched case-insensitively. PROGRESS carries both times, and other
                // states carry remarks.
                worker.outputData = if (state.equals("PROGRESS", true)) {
                    Data.Builder()
                        .putString("syncState", state)
                        .putLong("lastSyncTime", progress)
                        .putLong("smsSyncTime", worker.smsSyncTime)
                        .build()
                } else {
                    Data.Builder()
                        .putString("syncState", state)
                        .putString("remarks", progressMessage)
                        .build()
                }
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    worker.result.set(ListenableWorker.Result.success(worker.outputData))
                }
        }
    }
}

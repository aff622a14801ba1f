package com.melvetro.sync.workers

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.ObjectMetadata
import com.melvetro.sync.common.SyncUtils
import com.melvetro.sync.common.addon.AddOns
import com.melvetro.sync.common.addon.callbacks.AddOnTask
import com.melvetro.sync.common.callbacks.TokenListener
import com.melvetro.sync.common.data.pref.NetworkPreferences
import com.melvetro.sync.common.log.Logger
import com.melvetro.sync.common.network.EndpointServices
import com.melvetro.sync.common.network.NetworkClient
import com.melvetro.sync.common.util.DateUtils
import com.melvetro.sync.common.util.FileUtils
import com.melvetro.sync.common.util.StringUtils
import com.melvetro.sync.common.util.TokenProvider
import com.melvetro.sync.data.db.RoomDatabaseService
import com.melvetro.sync.data.db.entity.PrepareInfoEntity
import com.melvetro.sync.data.db.entity.SyncRequestEntity
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import app.sync.work.SyncReporter.buildSyncMap
import app.sync.work.SyncReporter.clearSyncData
import app.sync.work.SyncReporter.notifySyncEvent
import app.sync.work.SyncReporter.notifySyncFailure
import app.sync.work.SyncReporter.putResultLog
import app.sync.work.SyncReporter.syncProcessed
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.net.URLEncoder
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import app.prefs.PrefsStore

class UploadWorker(
    context: Context,
    workerParams: WorkerParameters
) : ListenableWorker(context, workerParams), TransferListener, TokenListener {

    val tag: String by lazy { "UploadWorker" }
    private var inputData: Data
    var userId: String
    var syncId: String
    var storageType: String
    private var syncStorageUrl: String
    private var syncStorageUid: String
    private var apiBaseUrl: String
    private var triggerType: String
    private val bucketName: String
    private val bucketRegionName: String
    private val identityPoolId: String
    var endpointServices: EndpointServices? = null

    val database: RoomDatabaseService
    private var transferObserver: TransferObserver? = null
    lateinit var result: SettableFuture<ListenableWorker.Result>
    var syncRequest: SyncRequestEntity? = null
    var prepareInfo: PrepareInfoEntity? = null
    private var syncSource = ""

    private var syncMetadata: JsonObject = JsonObject()
    var lastError: String = ""
    private var pendingRequestId: String? = null
    private var addOnIds: IntArray = IntArray(0)

    private val disposables = CompositeDisposable()

    init {
        PrefsStore.init(applicationContext)
        this.inputData = Data.Builder().build()
        userId = ""
        syncId = ""
        storageType = ""
        syncStorageUrl = ""
        syncStorageUid = ""
        apiBaseUrl = ""
        triggerType = ""
        // These values are read once per worker. A missing key gives "", and a null prefs object
        // gives the text "null" through toString().
        bucketName = PrefsStore.preferences?.getString("pref_bucket_name", "").toString()
        bucketRegionName = PrefsStore.preferences?.getString("pref_bucket_region_name", "").toString()
        identityPoolId = PrefsStore.preferences?.getString("pref_cognito_pool_id", "").toString()
        database = RoomDatabaseService.getInstance(applicationContext)
    }

    @SuppressLint("RestrictedApi", "CheckResult")
    override fun startWork(): SettableFuture<ListenableWorker.Result> {
        Logger.logInfo(tag, "Started")
        // A new future is made on every start. It is returned unfinished and completed later by
        // finishSync or handleFailure.
        result = SettableFuture.create()
        endpointServices = NetworkClient.getInstance()

        inputData = getInputData()
        // Each value comes from the work input first and falls back to stored preferences.
        // storageType falls back to storage_type_firebase.
        userId = inputData.getString("UserId") ?: PrefsStore.defaultUserId()
        syncId = inputData.getString("SyncId") ?: PrefsStore.defaultSyncId()
        syncStorageUrl =
            inputData.getString("syncStorageUrl") ?: SyncUtils.getSyncListener(applicationContext)?.getFirebaseStorageUrl() ?: ""
        syncStorageUid =
            inputData.getString("syncStorageUid") ?: SyncUtils.getSyncListener(applicationContext)?.getFirebaseUid() ?: ""
        apiBaseUrl =
            inputData.getString("syncApiUrl") ?: SyncUtils.getSyncListener(applicationContext)?.getApiBaseUrl() ?: ""
        pendingRequestId = inputData.getString("PendingRequestId") ?: PrefsStore.defaultPendingRequestId()
        addOnIds = inputData.getIntArray("sync_list") ?: IntArray(0)
        storageType = inputData.getString("syncStorageType") ?: NetworkPreferences.getStorageType() ?: "storage_type_firebase"
        triggerType = inputData.getString("syncTriggerType") ?: PrefsStore.defaultSyncTriggerType()
        syncSource = inputData.getString("syncSource") ?: PrefsStore.preferences?.getString("pref_source", "") ?: ""

        // Continue only when both the sync id and the user id are present
        if (StringUtils.isEmptyString(syncId).not() && StringUtils.isEmptyString(userId).not()) {
            Completable.fromAction {
                // The request and its prepare-info row are loaded for syncId. Without a row,
                // prepareInfo stays null and onTokenFetchSuccess does nothing.
                syncRequest = database.syncRequestDao().getSyncReqEntity(syncId)
                prepareInfo = database.prepareInfoDao().getData(syncId)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The token is fetched only after prepareInfo is loaded, because the token
                    // callback reads it to choose the next step.
                    TokenProvider.fetchToken(applicationContext, this@UploadWorker)
                }
            RxJavaPlugins.setErrorHandler { error ->
                Logger.logError(tag, "Exception: " + error.localizedMessage)
            }
            return result
        }
        // syncId is checked first, so when both ids are blank the reason is sync_id_blank.
        val reason = if (StringUtils.isEmptyString(syncId)) "sync_id_blank" else "user_id_blank"
        notifySyncFailure(
            applicationContext,
            Exception(reason),
            "FAILED",
            syncId,
            userId,
            runAttemptCount,
            syncSource
        )
        // When an id is blank, the sync is marked processed and the result is set at once, and no
        // token is fetched.
        syncProcessed(applicationContext)
        result.set(ListenableWorker.Result.failure())
        return result
    }

    @SuppressLint("RestrictedApi")
    fun handleFailure(exception: Exception, addOnSyncState: Map<String, String?>?) {
        // The state row is written in the background. The result below is set without waiting for
        // it.
        Completable.fromAction { database.syncRequestDao().setSyncStateWithError(syncId, "FAILED", exception.localizedMessage.orEmpty()) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
        Logger.logError(tag, "Failed: " + exception.localizedMessage)
        Logger.logStackTrace(exception)
        // The failure notification is sent only when a sync request exists.
        if (syncRequest != null) {
            notifySyncFailure(
                applicationContext, exception, "FAILED", syncId, userId, runAttemptCount, syncSource, addOnSyncState
            )
        }
        // The result type depends on the logger level. Only the full level passes inputData back
        // with the result.
        result.set(
            if (Logger.isLevelFull) ListenableWorker.Result.success(inputData)
            else if (Logger.isLevelBody) ListenableWorker.Result.failure()
            else if (Logger.isLevelBasic) ListenableWorker.Result.retry()
            else ListenableWorker.Result.retry()
        )
    }

    private fun uploadToAws(filePath: String) {
        val fileToUpload = File(filePath)
        val deviceId = syncRequest?.deviceId
        // The key is deviceId/userId/fileName. A null deviceId is written into the key as the text
        // "null".
        val keyName = "$deviceId/$userId/${fileToUpload.name}"
        val context = applicationContext
        val bucketRegion = bucketRegionName
        val poolId = identityPoolId

        // Shared credentials provider, S3 client and transfer utility are created once
        if (transferUtilityInstance == null) {
            if (s3ClientInstance == null) {
                if (credentialsProviderInstance == null) {
                    credentialsProviderInstance = CognitoCachingCredentialsProvider(context, poolId, Regions.fromName(bucketRegion))
                }
                val credentialsProvider = credentialsProviderInstance as CognitoCachingCredentialsProvider
                val region = Region.getRegion(Regions.fromName(bucketRegion).getName())
                val s3Client = AmazonS3Client(credentialsProvider, region)
                s3ClientInstance = s3Client
                s3Client.setRegion(Region.getRegion(Regions.fromName(bucketRegion).getName()))
            }
            val s3Client = s3ClientInstance as AmazonS3Client
            val utilityContext = context.applicationContext
                ?: throw IllegalArgumentException("Context is required please set using .context(applicationContext)")
            transferUtilityInstance = TransferUtility.builder().s3Client(s3Client).context(utilityContext).build()
        }
        val transferUtility = transferUtilityInstance as TransferUtility

        val metadata = ObjectMetadata()
        // A directory or a missing path throws before any transfer row is written.
        // onTokenFetchSuccess then turns it into handleFailure.
        if (fileToUpload.isDirectory || !fileToUpload.exists()) {
            throw IllegalArgumentException("Invalid file: $fileToUpload")
        }
        // TransferUtility records the upload in its transfer database (split into parts above
        // 5242880 bytes) and starts it.
        val observer = transferUtility.upload(bucketName, keyName, fileToUpload, metadata)
        // The state callback below only posts sync data while this field is set.
        transferObserver = observer
        observer.setTransferListener(this)
    }


    private fun uploadToFirebase(filePath: String, fileName: String) {
        var isUploaded = false
        var uploadError: Throwable = Exception("UPLOAD_FAILED")
        Logger.logDebug("File Path", filePath)
        val uri = Uri.parse(filePath)
        val file: File = File(uri.toString())
        val requestBody: RequestBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())

        val part: MultipartBody.Part = MultipartBody.Part.createFormData("avatar", fileName, requestBody)
        // Path segments are joined with %2F, the encoded "/", so the object name
        // <uid>/appSync/<deviceId>/<fileName> is sent as one encoded path segment.
        val uploadUrl =
            ("$syncStorageUrl$syncStorageUid%2FappSync%2F" + syncRequest?.deviceId + "%2F" + fileName
                    + "?alt=media")

        try {
            val eventParams = putResultLog(
                getUserParams(), "file_upload", "upload_started", "", fileSize = file.length().toString()
            )
            notifySyncEvent(applicationContext, eventParams)
        } catch (ignored: Throwable) {
            //ignored
        }

        val services = endpointServices
        if (services != null) {
            val upstream = services.uploadDocumentToFirebase(uploadUrl, part).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            val source = upstream.doFinally {
                // These flags are set by the observer callbacks below. This block reads them to
                // choose between posting sync data and onError.
                if (isUploaded) {
                    postSyncData(syncId)
                } else {
                    onError(0, uploadError as? Exception ?: Exception(uploadError))
                }
            }
            val observer = source.subscribe({ firebaseResponse ->
                try {
                    val eventParams = putResultLog(
                        getUserParams(), "file_upload", "upload_completed", "success",
                        fileSize = firebaseResponse["size"].toString()
                    )
                    notifySyncEvent(applicationContext, eventParams)
                } catch (ignored: Throwable) {
                    //ignored
                }
                // The returned name is URL-encoded the same way, so its slashes become %2F in the
                // download URL.
                val encoded = URLEncoder.encode(firebaseResponse["name"] as String, "UTF-8")
                val downloadUrl = syncStorageUrl + (encoded + "?alt=media&token=" + (firebaseResponse["downloadTokens"] as String))
                Logger.logInfo("Download URL", downloadUrl)
                syncRequest?.filePath = downloadUrl
                Logger.logDebug("Sync Request Info", Gson().toJson(syncRequest))
                // This is set last, so a response missing name or downloadTokens throws before it
                // and the sync is not counted as uploaded.
                isUploaded = true
            }, { t ->
                try {
                    val message = t.localizedMessage?.take(99) ?: ""
                    val eventParams = putResultLog(getUserParams(), "file_upload ", "upload_failed", "failure", message)
                    notifySyncEvent(applicationContext, eventParams)
                } catch (ignored: Throwable) {
                    //ignored
                }
                SyncUtils.getSyncListener()?.onSyncException(t)
                Logger.logError(tag, "Exception: " + t.localizedMessage)
                val exception = t as Exception
                Logger.logStackTrace(exception)
                lastError = exception.localizedMessage ?: ""
                uploadError = t
                isUploaded = false
            })
            disposables.add(observer)
        }
    }

    fun getUserParams(): LinkedHashMap<String, Any?> {
        val params: LinkedHashMap<String, Any?> = LinkedHashMap()
        try {
            params["syncId"] = syncId
            params["cid"] = userId
            params["source"] = syncSource
            params["syncTriggerType"] = triggerType
            params["PendingRequestId"] = pendingRequestId ?: ""
            params["storageType"] = storageType
        } catch (ignored: Throwable) {}
        return params
    }

    @SuppressLint("RestrictedApi", "CheckResult")
    fun postSyncData(localSyncId: String) {
        syncRequest?.syncTime = DateUtils.currentTimeStampSimpleFormat
        syncRequest?.syncState = "UPLOADED"
        syncRequest?.errorMessage = ""
        // The posted metadata is the serialized request, minus cid and syncState.
        syncMetadata = JsonParser.parseString(GsonBuilder().create().toJson(syncRequest)).asJsonObject
        syncMetadata.remove("cid")
        syncMetadata.remove("syncState")
        val syncMap = buildSyncMap(
            mutableMapOf(
                "syncStorageUrl" to syncStorageUrl
            ),
            localSyncId,
            userId,
            pendingRequestId,
            runAttemptCount,
            triggerType,
            syncSource
        )

        AddOns.prepareSyncMetadata(applicationContext, addOnIds, syncMap, object : AddOnTask {
            override fun onTaskCompleted(obj: Any?) {
                val metadata = (obj as? JsonObject) ?: JsonObject()
                AddOns.mergeSyncMetadata(syncMetadata, metadata)

                val requestEntity = syncRequest
                // A new network client is taken here, and both this update and any later upload
                // use it.
                endpointServices = NetworkClient.getInstance(true)
                if (requestEntity != null) {
                    var isUpdated = false
                    var updateError: Throwable = Exception("UPDATE_FAILED")
                    // The request is stamped again after the add-on step, because that step can
                    // finish later than the first stamp.
                    requestEntity.syncTime = DateUtils.currentTimeStampSimpleFormat
                    requestEntity.syncState = "UPLOADED"
                    requestEntity.errorMessage = ""
                    val services = endpointServices
                    if (services != null) {
                        val upstream = services.updateSyncInfo(apiBaseUrl.removeSuffix("/"), syncMetadata)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        val source = upstream.doFinally {
                            if (isUpdated) {
                                // The add-on metadata update runs only after the server has
                                // accepted the sync info.
                                updateSyncMetadata()
                            } else {
                                // The update error is copied onto the request before handleFailure
                                // reports it.
                                requestEntity.errorMessage = updateError.localizedMessage
                                handleFailure(updateError as? Exception ?: Exception(updateError), null)
                            }
                        }
                        val observer = source.subscribe(
                            { isUpdated = true },
                            { error ->
                                updateError = error
                                isUpdated = false
                            }
                        )
                        disposables.add(observer)
                    }
                }
            }
        })
    }

    @SuppressLint("RestrictedApi")
    fun finishSync(isSuccess: Boolean) {
        val syncRequest = this.syncRequest
        if (syncRequest != null) {
            if (isSuccess) {
                syncRequest.syncState = "SUCCESS"
                syncRequest.errorMessage = ""
            } else {
                syncRequest.syncState = "FAILED"
            }

            Completable.fromAction {
                // The worker result is set only after this write finishes, and syncProcessed runs
                // before it. When syncRequest is null, nothing is written and no result is set
                // here.
                database.syncRequestDao().update(syncRequest)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    syncProcessed(applicationContext)
                    result.set(
                        if (isSuccess) ListenableWorker.Result.success() else ListenableWorker.Result.failure()
                    )
                }
        }
    }

    fun updateSyncMetadata() {
        val syncMap = buildSyncMap(
            mutableMapOf(
                "syncStorageUrl" to syncStorageUrl
            ),
            syncId,
            userId,
            pendingRequestId,
            runAttemptCount,
            triggerType,
            syncSource
        )
        AddOns.updateSyncMetadata(applicationContext, addOnIds, syncMap, object : AddOnTask {
            override fun onTaskCompleted(obj: Any?) {
                val addOnResults = (obj as? JsonObject) ?: JsonObject()
                // An add-on reports failure through an "exception" entry, which ends the sync as
                // failed and skips the status update.
                if (addOnResults.has("exception") && (addOnResults.get("exception") as Any?) is Exception) {
                    finishSync(false)
                    return
                }
                Completable.fromAction {
                    // The status is written in the background, and finishSync runs without waiting
                    // for it.
                    prepareInfo?.let {
                        it.status = "SYNC_METADATA_UPDATED"
                        database.prepareInfoDao().update(it)
                    }
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
                finishSync(true)
            }
        })
    }

    /**
     * Progress updates are ignored. Only state changes matter.
     */
    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
    }

    override fun onStateChanged(id: Int, state: TransferState?) {
        when (state) {
            TransferState.COMPLETED -> {
                transferObserver?.let { observer ->
                    Completable.fromAction {
                        // DATA_UPLOADED is stored before postSyncData, so a restart resumes at
                        // posting sync data instead of uploading again.
                        prepareInfo?.let {
                            it.status = "DATA_UPLOADED"
                            database.prepareInfoDao().update(it)
                        }
                        postSyncData(syncId)
                    }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe()
                }
            }
            TransferState.FAILED -> {
                Logger.logError(tag, "Exception: TransferState Failed.")
                // The error text is set before finishSync so it is saved with the FAILED state.
                syncRequest?.errorMessage = "UPLOAD_FAILED"
                finishSync(false)
            }

            else -> {}
        }
    }

    override fun onError(id: Int, e: Exception) {
        Logger.logError(tag, "Exception: " + e.localizedMessage)
        // handleNull is applied to localizedMessage before storing it, since the message can be
        // null.
        syncRequest?.errorMessage = StringUtils.handleNull(e.localizedMessage)
        notifySyncFailure(
            applicationContext, e, "UPLOAD_FAILED", syncId, userId, runAttemptCount, syncSource
        )

        finishSync(false)
    }

    override fun onStopped() {
        // Local sync files and add-on state are removed first. The cancellation is then reported
        // with the last known state, or PROGRESS when no request exists.
        FileUtils.deleteDirectory(applicationContext, syncId)
        AddOns.syncCleanUp(inputData)
        val reason = "CANCELLED"
        val state = syncRequest?.syncState ?: "PROGRESS"
        notifySyncFailure(
            applicationContext, Exception(reason), state, syncId, userId, runAttemptCount, syncSource
        )
        // Pending subscriptions are disposed before the sync data is cleared.
        disposables.dispose()
        NetworkClient.disposeConnection()
        clearSyncData(applicationContext, syncId, pendingRequestId)
    }

    override fun onTokenFetchFailed(reason: String) {
        syncRequest?.errorMessage = "INVALID_SESSION"
        // A blank reason is replaced with "Token Fetch Failed" so the stored error is never empty.
        handleFailure(Exception(if (StringUtils.isEmptyString(reason)) "Token Fetch Failed" else reason), null)
    }

    override fun onTokenFetchSuccess(token: String, liveTime: Long) {
        TokenProvider.token = token
        try {
            val info = prepareInfo
            if (info != null) {
                // The saved status decides where to resume. DATA_READY uploads, DATA_UPLOADED
                // posts sync info, and SYNC_METADATA_POSTED only updates add-on metadata. Any
                // other status does nothing.
                when (info.status) {
                    "DATA_READY" -> if (storageType == "storage_type_firebase") {
                        uploadToFirebase(
                            info.filePath,
                            info.fileName
                        )
                    } else if (storageType == "storage_type_aws") {
                        uploadToAws(info.filePath)
                    }

                    "DATA_UPLOADED" -> postSyncData(syncId)
                    "SYNC_METADATA_POSTED" -> updateSyncMetadata()
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown while starting a step, such as an invalid upload file, end the
            // sync through handleFailure.
            handleFailure(e, null)
        }
    }

    companion object {
        // The app's one AWS client set, shared by every upload.
        private var credentialsProviderInstance: CognitoCachingCredentialsProvider? = null
        private var s3ClientInstance: AmazonS3Client? = null
        private var transferUtilityInstance: TransferUtility? = null
    }
}

package com.melvetro.sync.workers

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3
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
import com.google.android.gms.internal.measurement.e6_2
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import helpers.buildSyncMapDefaults
import helpers.clearSyncData
import helpers.notifySyncEvent
import helpers.notifySyncFailure
import helpers.notifySyncFailureDefault
import helpers.putResultLog
import helpers.syncProcessed
import java.io.File
import java.net.URLEncoder
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.text.r_2
import kotlin.text.u_2
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import app.prefs.PrefsStore

class UploadWorker(
    context: Context,
    workerParams: WorkerParameters
) : ListenableWorker(context, workerParams), w4.f_2, TokenListener {

    private val tag: String by lazy { "UploadWorker" }
    private var inputData: Data
    private var userId: String
    private var syncId: String
    private var storageType: String
    private var syncStorageUrl: String
    private var syncStorageUid: String
    private var apiBaseUrl: String
    private var triggerType: String
    private val bucketName: String
    private val bucketRegionName: String
    private val identityPoolId: String
    private var endpointServices: EndpointServices? = null

    private val database: RoomDatabaseService
    private var transferObserver: w4.i_2? = null
    private lateinit var result: SettableFuture<ListenableWorker.Result>
    private var syncRequest: SyncRequestEntity? = null
    private var prepareInfo: PrepareInfoEntity? = null
    private var syncSource = ""

    private var syncMetadata: JsonObject = JsonObject()
    private var lastError: String = ""
    private var pendingRequestId: String? = null
    private var addOnIds: IntArray = IntArray(0)

    private val disposables = fk.a_2()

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
        bucketName = PrefsStore.prefs?.getString("pref_bucket_name", "").toString()
        bucketRegionName = PrefsStore.prefs?.getString("pref_bucket_region_name", "").toString()
        identityPoolId = PrefsStore.prefs?.getString("pref_cognito_pool_id", "").toString()
        database = RoomDatabaseService.getInstance(applicationContext)
    }

    @SuppressLint("RestrictedApi", "CheckResult")
    override fun startWork(): SettableFuture<ListenableWorker.Result> {
        Logger.logInfo(tag, "Started")
        // A new future is made on every start. It is returned unfinished and completed later by
        // finishSync or handleFailure.
        result = SettableFuture.create()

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
            inputData.getString("syncApiUrl") ?: SyncUtils.getSyncListener(applicationContext)?.apiBaseUrl ?: ""
        pendingRequestId = inputData.getString("PendingRequestId") ?: PrefsStore.defaultPendingRequestId()
        addOnIds = inputData.b() ?: IntArray(0)
        storageType = inputData.getString("syncStorageType") ?: NetworkPreferences.storageType ?: "storage_type_firebase"
        triggerType = inputData.getString("syncTriggerType") ?: PrefsStore.defaultSyncTriggerType()
        syncSource = inputData.getString("syncSource") ?: PrefsStore.prefs?.getString("pref_source", "") ?: ""

        // Continue only when both the sync id and the user id are present
        if (StringUtils.isEmptyString(syncId).not() && StringUtils.isEmptyString(userId).not()) {
            kk.a_2 {
                // Only the first prepare-info row is used. If the table is empty, prepareInfo
                // stays null and onTokenFetchSuccess does nothing.
                val prepareInfoEntityList = database
                    .dataDao()
                    .data
                if (!prepareInfoEntityList.isNullOrEmpty()) {
                    prepareInfo = prepareInfoEntityList[0]
                }
            }.e(rk.a_2.a)
                .a(dk.c_2.a())
                .c(jk.c_2 {
                    // The token is fetched only after prepareInfo is loaded, because the token
                    // callback reads it to choose the next step.
                    TokenProvider.fetchToken(applicationContext, this@UploadWorker)
                })
            qk.a_2.a = gk.b_2<Throwable> { error ->
                Logger.logError(tag, "Exception: " + error.localizedMessage)
            }
            return result
        }
        // syncId is checked first, so when both ids are blank the reason is sync_id_blank.
        val reason = if (StringUtils.isEmptyString(syncId)) "sync_id_blank" else "user_id_blank"
        notifySyncFailureDefault(
            applicationContext,
            Exception(reason),
            "FAILED",
            syncId,
            userId,
            tags,
            tag
        )
        // When an id is blank, the sync is marked processed and the result is set at once, and no
        // token is fetched.
        syncProcessed(applicationContext)
        result.set(ListenableWorker.Result.a_3())
        return result
    }

    @SuppressLint("RestrictedApi")
    private fun handleFailure(exception: Exception, addOnSyncState: Map<String, String>?) {
        // The state row is written in the background. The result below is set without waiting for
        // it.
        kk.a_2 { database.dataDao().updateState(syncId, exception.localizedMessage.orEmpty()) }
            .e(rk.a_2.a)
            .a(dk.c_2.a())
            .b()
        Logger.logError(tag, "Failed: " + exception.localizedMessage)
        Logger.logStackTrace(exception)
        // The failure notification is sent only when a sync request exists.
        if (syncRequest != null) {
            notifySyncFailure(
                applicationContext, exception, "FAILED", syncId, userId, tags, tag, addOnSyncState
            )
        }
        // The result type depends on the logger level. Only the full level passes inputData back
        // with the result.
        result.set(
            if (Logger.isLevelFull()) ListenableWorker.Result.c_2(inputData)
            else if (Logger.isLevelBody()) ListenableWorker.Result.a_3()
            else if (Logger.isLevelBasic()) ListenableWorker.Result.b_2()
            else ListenableWorker.Result.b_2()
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
        if (e6_2.e == null) {
            if (e6_2.f == null) {
                if (e6_2.i == null) {
                    e6_2.i = CognitoCachingCredentialsProvider(context, poolId, x4.d_2.fromName(bucketRegion))
                }
                val credentialsProvider = e6_2.i as CognitoCachingCredentialsProvider
                val region = x4.c_2.a(x4.d_2.fromName(bucketRegion).getName())
                val s3Client = c5.b_2(credentialsProvider, region)
                e6_2.f = s3Client
                s3Client.m(x4.c_2.a(x4.d_2.fromName(bucketRegion).getName()))
            }
            val s3Client = e6_2.f as AmazonS3
            val utilityContext = context.applicationContext
                ?: throw IllegalArgumentException("Context is required please set using .context(applicationContext)")
            e6_2.e = TransferUtility(s3Client, utilityContext, w4.q_2())
        }
        val transferUtility = e6_2.e as TransferUtility

        val metadata = f5.k_2()
        // A directory or a missing path throws before any transfer row is written.
        // onTokenFetchSuccess then turns it into handleFailure.
        if (fileToUpload.isDirectory || !fileToUpload.exists()) {
            throw IllegalArgumentException("Invalid file: $fileToUpload")
        }
        var id = 0
        // Files of 5242880 bytes or less go in a single row. Only larger files are split into
        // parts.
        if (fileToUpload.length() > 5242880L) {
            // Multipart upload: one record for the whole file plus one per part
            var remainingLength = fileToUpload.length()
            val fileLength = remainingLength.toDouble()
            // Part size grows with the file so the count stays near 10000 parts, but never drops
            // below 5242880 bytes. For a 12582912-byte file, ceil(12582912 / 10000) = 1259, so the
            // size is 5242880.
            val optimalPartSize = max(ceil(fileLength / 10000.0), 5242880.0).toLong()
            // The extra slot holds the whole-file record at index 0. For the 12582912-byte file,
            // ceil(2.4) = 3 parts plus 1 gives 4 records.
            val partCount = ceil(fileLength / optimalPartSize.toDouble()).toInt() + 1
            val partValues = arrayOfNulls<ContentValues>(partCount)
            partValues[0] = transferUtility.b.b(
                bucketName, keyName, fileToUpload, 0L, 0, fileToUpload.length(), 0, metadata, transferUtility.e
            )
            var fileOffset = 0L
            var partNumber = 1
            for (part in 1 until partCount) {
                // Only the last part is shorter than optimalPartSize. For the 12582912-byte file
                // the parts are 5242880, 5242880 and 2097152 bytes.
                val partSize = min(optimalPartSize, remainingLength)
                remainingLength -= optimalPartSize
                // remainingLength goes to zero or below only after the last part is subtracted, so
                // exactly one part row is flagged as last. In the example it reaches -3145728 on
                // the third part.
                val isLastPart = if (remainingLength <= 0L) 1 else 0
                partValues[part] = transferUtility.b.b(
                    bucketName, keyName, fileToUpload, fileOffset, partNumber, partSize, isLastPart, metadata,
                    transferUtility.e
                )
                // The offset moves by the full part size every time. The loop ends before a
                // shortened last part could move it.
                fileOffset += optimalPartSize
                partNumber++
            }
            val dbBase = w4.d_2.d
            val tableUri = dbBase.a
            val match = dbBase.b.match(tableUri)
            dbBase.a()
            // The URI check runs before any insert, so an unknown URI throws without writing a
            // row.
            if (match != 10) {
                throw IllegalArgumentException("Unknown URI: $tableUri")
            }
            try {
                dbBase.d.beginTransaction()
                // The parent row is inserted first because its row id is needed as main_upload_id
                // for every part row.
                id = dbBase.d.insertOrThrow("awstransfer", null, partValues[0]).toInt()
                for (part in 1 until partCount) {
                    // Part rows are linked to their whole-file row only through this column.
                    partValues[part]!!.put("main_upload_id", id)
                    dbBase.d.insertOrThrow("awstransfer", null, partValues[part])
                }
                dbBase.d.setTransactionSuccessful()
            } catch (e: Exception) {
                w4.c_2.e.k("bulkInsert error : ", e)
            } finally {
                dbBase.d.endTransaction()
            }
        } else {
            val transferDbUtil = transferUtility.b
            val options = transferUtility.e
            val values = ContentValues()
            values.put("type", w4.o_2.UPLOAD.toString())
            values.put("state", w4.l_2.WAITING.toString())
            values.put("bucket_name", bucketName)
            values.put("key", keyName)
            values.put("file", fileToUpload.absolutePath)
            values.put("bytes_current", 0L)
            values.put("bytes_total", fileToUpload.length())
            values.put("is_multipart", 0)
            values.put("part_num", 0)
            values.put("is_encrypted", 0)
            values.putAll(w4.d_2.c(metadata))
            if (options != null) {
                values.put("transfer_utility_options", transferDbUtil.a.j(options))
            }
            val dbBase = w4.d_2.d
            val tableUri = dbBase.a
            val match = dbBase.b.match(tableUri)
            dbBase.a()
            if (match != 10) {
                throw IllegalArgumentException("Unknown URI: $tableUri")
            }
            // insertOrThrow returns the new row id. It goes through a "transfers/<id>" path and
            // back through lastPathSegment, which gives the same number as an Int.
            id = Integer.parseInt(
                Uri.parse("transfers/" + dbBase.d.insertOrThrow("awstransfer", null, values)).lastPathSegment
            )
        }

        val observer = w4.i_2(id, bucketName, keyName, fileToUpload)
        // Locking on the shared transfer utility keeps the lookup at 287 and the add at 301
        // together, so the same id is never added twice. A second add is only logged.
        synchronized(transferUtility) {
            w4.b_2.a.put(id, transferUtility.d)
            if (transferUtility.a.c(id) == null) {
                var record: w4.j_2? = null
                val cursor = w4.d_2.d.b(w4.d_2.e(id), null, null)
                try {
                    if (cursor.moveToFirst()) {
                        record = w4.j_2(id)
                        record.e(cursor)
                    }
                } finally {
                    // The cursor is closed even if reading the record throws.
                    cursor.close()
                }
                if (record == null) {
                    TransferUtility.f.b("Cannot find transfer with id: $id")
                } else {
                    transferUtility.a.a(record)
                    record.d(transferUtility.d, transferUtility.b, transferUtility.a, transferUtility.c)
                }
            } else {
                TransferUtility.f.h("Transfer has already been added: $id")
            }
        }
        // The state callback below only posts sync data while this field is set.
        transferObserver = observer
        observer.b(this)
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
            val upstream = services.uploadDocumentToFirebase(uploadUrl, part).e(rk.a_2.a).b(dk.c_2.a())
            val source = mk.b_2(upstream) {
                // These flags are set by the observer callbacks below. This block reads them to
                // choose between posting sync data and onError.
                if (isUploaded) {
                    postSyncData(syncId)
                } else {
                    onError(uploadError as? Exception ?: Exception(uploadError))
                }
            }
            val observer = jk.e_2<LinkedHashMap<String, Any?>>(gk.b_2 { firebaseResponse ->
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
            }, gk.b_2<Throwable> { t ->
                try {
                    val message = t.localizedMessage?.let { u_2.V(99, it) } ?: ""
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
            source.c(observer)
            disposables.a(observer)
        }
    }

    private fun getUserParams(): LinkedHashMap<String, Any?> {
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
    private fun postSyncData(localSyncId: String) {
        syncRequest?.syncTime = DateUtils.getCurrentTimeStampSimpleFormat()
        syncRequest?.syncState = "UPLOADED"
        syncRequest?.errorMessage = ""
        // The posted metadata is the serialized request, minus cid and syncState.
        syncMetadata = JsonParser.parseString(GsonBuilder().create().toJson(syncRequest)).asJsonObject
        syncMetadata.remove("cid")
        syncMetadata.remove("syncState")
        val syncMap = buildSyncMapDefaults(
            mutableMapOf(
                "syncStorageUrl" to syncStorageUrl
            ),
            localSyncId,
            userId,
            pendingRequestId,
            tags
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
                    requestEntity.syncTime = DateUtils.getCurrentTimeStampSimpleFormat()
                    requestEntity.syncState = "UPLOADED"
                    requestEntity.errorMessage = ""
                    val services = endpointServices
                    if (services != null) {
                        val upstream = services.updateSyncInfo(r_2.H("/", apiBaseUrl), syncMetadata)
                            .e(rk.a_2.a).b(dk.c_2.a())
                        val source = mk.b_2(upstream) {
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
                        val observer = jk.e_2<Any?>(
                            gk.b_2 { isUpdated = true },
                            gk.b_2<Throwable> { error ->
                                updateError = error
                                isUpdated = false
                            }
                        )
                        source.c(observer)
                        disposables.a(observer)
                    }
                }
            }
        })
    }

    @SuppressLint("RestrictedApi")
    private fun finishSync(isSuccess: Boolean) {
        val syncRequest = this.syncRequest
        if (syncRequest != null) {
            if (isSuccess) {
                syncRequest.syncState = "SUCCESS"
                syncRequest.errorMessage = ""
            } else {
                syncRequest.syncState = "FAILED"
            }

            kk.a_2 {
                // The worker result is set only after this write finishes, and syncProcessed runs
                // before it. When syncRequest is null, nothing is written and no result is set
                // here.
                database.dataDao().updateSuccess(syncRequest, syncRequest.syncState)
            }
                .e(rk.a_2.a)
                .a(dk.c_2.a())
                .c(jk.c_2 {
                    syncProcessed(applicationContext)
                    result.set(
                        if (isSuccess) ListenableWorker.Result.success() else ListenableWorker.Result.failure()
                    )
                })
        }
    }

    private fun updateSyncMetadata() {
        val syncMap = buildSyncMapDefaults(
            mutableMapOf(
                "syncStorageUrl" to syncStorageUrl
            ),
            syncId,
            userId,
            pendingRequestId,
            tags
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
                kk.a_2 {
                    // The status is written in the background, and finishSync runs without waiting
                    // for it.
                    database.dataDao().updateStatus(syncId, "SYNC_METADATA_UPDATED")
                }
                    .e(rk.a_2.a)
                    .a(dk.c_2.a())
                    .b()
                finishSync(true)
            }
        })
    }

    /**
     * Progress updates are ignored. Only state changes matter.
     */
    override fun b(bytesCurrent: Long, bytesTotal: Long) {
    }

    override fun a(state: w4.l_2?) {
        when (state) {
            w4.l_2.COMPLETED -> {
                transferObserver?.let { observer ->
                    kk.a_2 {
                        // DATA_UPLOADED is stored before postSyncData, so a restart resumes at
                        // posting sync data instead of uploading again.
                        database.dataDao().updateStatus(syncId, "DATA_UPLOADED")
                        postSyncData(syncId)
                    }
                        .e(rk.a_2.a)
                        .a(dk.c_2.a())
                        .b()
                }
            }
            w4.l_2.FAILED -> {
                Logger.logError(tag, "Exception: TransferState Failed.")
                // The error text is set before finishSync so it is saved with the FAILED state.
                syncRequest?.errorMessage = "UPLOAD_FAILED"
                finishSync(false)
            }

            else -> {}
        }
    }

    override fun onError(e: Exception) {
        Logger.logError(tag, "Exception: " + e.localizedMessage)
        // handleNull is applied to localizedMessage before storing it, since the message can be
        // null.
        syncRequest?.errorMessage = StringUtils.handleNull(e.localizedMessage)
        notifySyncFailureDefault(
            applicationContext, e, "UPLOAD_FAILED", syncId, userId, tags, tag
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
        notifySyncFailureDefault(
            applicationContext, Exception(reason), state, syncId, userId, tags, tag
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
        TokenProvider.setToken(token)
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
}

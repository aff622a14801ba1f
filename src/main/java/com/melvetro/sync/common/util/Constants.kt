/*
 * Holds the shared compile-time constants: keys for passing values, sync state names, JSON field
 * names, result labels, and numeric codes and limits.
 */
package com.melvetro.sync.common.util

import androidx.annotation.Keep

/**
 * The androidx Keep annotation tells code shrinkers to retain this object even if nothing appears
 * to reference it.
 */
@Keep
internal object Constants {
    /**
     * Every const val is inlined into each place that uses it, so changing a value only takes
     * effect after the callers are recompiled.
     */
    const val MAX_RETRY_COUNT = "maxRetryCount"
    const val USER_ID = "UserId"
    const val SYNC_ID = "SyncId"
    const val PENDING_REQ_ID = "PendingRequestId"
    const val METADATA_DIRECTORY = "metadata"
    const val OUTPUT_DIRECTORY = "sync_outputs"
    const val SYNC_SOURCE_ID = "syncSourceId"
    const val SYNC_SOURCE = "syncSource"
    const val SYNC_TRIGGER_TYPE = "syncTriggerType"

    const val SYNC_API_URL = "syncApiUrl"
    const val RUN_ATTEMPT_COUNT = "runAttemptCount"
    const val SYNC_API_BASE_URL = "https://api.sync.example/"
    const val SYNC_STORAGE_URL = "syncStorageUrl"
    const val SYNC_STORAGE_UID = "syncStorageUid"
    const val SYNC_STORAGE_TYPE = "syncStorageType"
    const val SYNC_REQUEST_WORK = "sync_request_work"


    /**
     * State names are upper-case, while the labels further below are mostly lower snake case, so
     * string comparisons must match the exact case.
     */
    const val SYNC_STATE_PENDING = "PENDING"
    const val SYNC_STATE_PROGRESS = "PROGRESS"
    const val SYNC_STATE_PREPARED = "PREPARED"
    const val SYNC_STATE_SUCCESS = "SUCCESS"
    const val SYNC_STATE_FAILED = "FAILED"
    const val SYNC_STATE_CANCELLED = "CANCELLED"
    const val SYNC_STATE_INVALID_SESSION = "INVALID_SESSION"

    const val JSON_KEY_LABEL = "label"
    const val JSON_KEY_SYNC_ID = "syncId"
    const val JSON_KEY_SYNCSTATE = "syncState"
    const val JSON_KEY_ERROR_MESSAGE = "errorMessage"
    const val JSON_KEY_CATEGORY = "category"
    const val JSON_KEY_CID = "cid"
    const val JSON_KEY_DEVICEID = "deviceId"

    const val SYNC_ID_BLANK = "sync_id_blank"
    const val USER_ID_BLANK = "user_id_blank"
    const val FETCH_SUCCESS = "fetch_success"
    const val FETCH_FAILURE = "fetch_failure"
    const val FETCH_PERMISSION_DISABLED = "fetch_permission_failure"
    const val DECRYPTION_FAILURE = "decryption_failure"
    /**
     * These three failure labels are upper-case, unlike the lower-case labels around them.
     */
    const val SYNC_UPLOAD_FAILED = "UPLOAD_FAILED"
    const val SYNC_UPDATE_FAILED = "UPDATE_FAILED"
    const val SYNC_GET_FAILED = "GET_FAILED"
    const val EXCEPTION = "exception"
    const val RETRY_LIMIT_REACHED = "retry_limit_reached"

    const val SYNC_STATE_FILE_UPLOADED = "UPLOADED"
    const val SYNC_STATE_COOLED_DOWN = "COOLED_DOWN"
    const val SYNC_STATE_PROCESSED = "PROCESSED"

    const val JSON_KEY_RESULT = "result"
    const val BUFFER = 80000

    const val KEY_SYNC_LIST = "sync_list"
    /**
     * The L suffix makes this a Long rather than an Int.
     */
    const val DELAY_TIME_MILLIS = 5000L
    /**
     * Of these codes, 200 and 403 are standard HTTP status values (OK and Forbidden).
     */
    const val CODE_INVALID_SESSION = 449
    const val CODE_INVALID_SESSION_403 = 403
    const val CODE_NEW_USER = 453
    const val CODE_SUCCESS = 200
    const val TABLET_DP_THRESHOLD = 600

}

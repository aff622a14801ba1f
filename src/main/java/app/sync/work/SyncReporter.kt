/*
 * Reports sync outcomes to the listener from SyncUtils.getSyncListener and starts background sync
 * bookkeeping. Database work runs through Completable.fromAction on the io scheduler, and its
 * result is observed on the Android main thread. The background task and the main-thread
 * subscriber share reflect.holders ref objects, since both receive the same instance. The map
 * helpers copy their input into a LinkedHashMap, add fixed keys in a set order and swallow any
 * throwable. State that outlives a call sits in PrefsStore (busy and client ids) and in the
 * Sync.clearAllData flag.
 */
package app.sync.work

import android.annotation.SuppressLint
import android.content.Context
import app.background.MultiCallback
import app.pending.PendingDataSource
import app.pending.PendingStatusTask
import com.melvetro.sync.Sync
import com.melvetro.sync.common.SyncUtils
import com.melvetro.sync.common.util.DateUtils
import com.melvetro.sync.common.util.DeviceUtil
import com.melvetro.sync.data.db.RoomDatabaseService
import com.melvetro.sync.data.db.entity.PendingRequestEntity
import com.melvetro.sync.data.db.entity.SyncRequestEntity
import com.melvetro.sync.data.model.SyncBuilder
import com.google.gson.GsonBuilder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.prefs.PrefsStore

internal object SyncReporter {

    val gson = GsonBuilder().create()

    /* ──────────────────────────────────────────────
     * Sync State
     * ────────────────────────────────────────────── */

    /**
     * Resets the busy id, updates the stored sync state for the current client
     * and then runs the pending data lookup.
     */
    fun syncState(context: Context, state: String = "PROCESSED") {

        // The busy id is cleared first and unconditionally, even when no client id is stored and
        // the status update below is skipped.
        PrefsStore.setBusyId("")
        val cid = PrefsStore.getClientId()

        // With no client id no state is written, but the pending lookup below still runs.
        cid?.let {
            // This chain and the lookup chain are subscribed separately, so nothing makes the
            // lookup wait for the status write to finish.
            Completable.fromAction(
                    PendingStatusTask(
                        RoomDatabaseService.getInstance(context),
                        cid, state
                    )
                ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(MultiCallback(cid, 1))
        }

        // The same holder goes to PendingDataSource and RetryPendingRequestTask, which lets a row
        // found on the io thread reach the main-thread subscriber.
        val pendingData = reflect.holders.ObjectRef<PendingRequestEntity?>()
        Completable.fromAction(
                PendingDataSource(
                    pendingData,
                    RoomDatabaseService.getInstance(context)
                )
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).
            subscribe(
                    RetryPendingRequestTask(context, pendingData)
            )
    }

    /**
     * Same as syncState with its default state of "PROCESSED".
     */
    fun syncProcessed(context: Context) {
        syncState(context)
    }

    /* ──────────────────────────────────────────────
     * Sync with Cool-Down Gate
     * ────────────────────────────────────────────── */

    @SuppressLint("CheckResult")
    fun syncWithTrigger(
        context: Context,
        coolDownMinutes: Int,
        source: String,
        triggerSync: (Boolean) -> Unit,
    ) {
        // Holders filled by the background fetch and read by the result handler.
        val lastSyncTimeNullable = reflect.holders.LongRef()
        val pendingRequestId = reflect.holders.ObjectRef<SyncRequestEntity?>()
        val syncTriggerType = reflect.holders.ObjectRef<SyncRequestEntity?>()

        // triggerSync is only handed to CoolDownCheckTask together with coolDownMinutes; this
        // method never calls it itself.
        Completable.fromAction(
                FetchLastSyncRequestTask(
                    context, pendingRequestId,
                    source, syncTriggerType, lastSyncTimeNullable
                )
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).
            subscribe(
                    CoolDownCheckTask(lastSyncTimeNullable, coolDownMinutes, triggerSync, syncTriggerType)
                )
    }

    /* ──────────────────────────────────────────────
     * Log Helpers
     * ────────────────────────────────────────────── */

    fun putResultLog(
        additionalData: LinkedHashMap<String, Any?>,
        label: String,
        category: String,
        result: String,
        errorMsg: String = "",
        fileSize: String = "",
    ): LinkedHashMap<String, Any?> {

        // Copies the caller's map, so additionalData is not changed; a key it already holds keeps
        // its position and takes the new value, and new keys are appended in the order below.
        val logMap = LinkedHashMap(additionalData)

        // A throwable from any put is swallowed, and the map comes back with whatever was added
        // before it.
        try {
            logMap.put("label", label)
            logMap.put("category", category)
            logMap.put("result", result)
            // A 150-character message is stored as its first 99 characters; a shorter one is kept
            // whole.
            logMap.put("errorMessage", errorMsg.take(99))
            logMap.put("fileSize", fileSize)
        } catch (ignore: Throwable) {
        }

        return logMap
    }

    fun buildSyncMap(
        baseMap: Map<String, Any?>? = null,
        syncId: String,
        userId: String,
        pendingRequestId: String?,
        retryNumber: Int,
        triggerType: String = "",
        source: String = "",
    ): LinkedHashMap<String, Any?> {

        // A null baseMap starts an empty map; otherwise baseMap is copied and left unchanged.
        val logMap = baseMap?.let { LinkedHashMap(it) } ?: LinkedHashMap()

        try {
            logMap.put("SyncId", syncId)
            logMap.put("UserId", userId)
            logMap.put("syncTriggerType", triggerType)
            // A null pendingRequestId is stored as a null value rather than left out.
            logMap.put("PendingRequestId", pendingRequestId)
            logMap.put("runAttemptCount", retryNumber)
            logMap.put("source", source)
        } catch (ignore: Throwable) {
        }

        return logMap
    }

    /* ──────────────────────────────────────────────
     * Notification Helpers
     * ────────────────────────────────────────────── */

    @SuppressLint("HardwareIds")
    fun notifySyncCancel(
        context: Context,
        userId: String,
        requestData: LinkedHashMap<String, Any?>,
        isSyncDataPresent: Boolean,
        isPendingRequestFound: Boolean,
    ) {
        // isSyncDataPresent is sent under the key "isCoolDown" and isPendingRequestFound under
        // "isFromPendingRequest", with requestData nested as a map value.
        val cancelMap: LinkedHashMap<String, Any?> = linkedMapOf(
            "cid" to userId,
            "deviceId" to DeviceUtil.getAndroidId(context),
            "requestData" to requestData,
            "isCoolDown" to isSyncDataPresent,
            "isFromPendingRequest" to isPendingRequestFound
        )

        // When no listener is returned, the cancel is dropped with no other effect.
        SyncUtils.getSyncListener(context)?.onSyncCancel(cancelMap)
    }

    @SuppressLint("HardwareIds")
    fun notifySyncFailure(
        context: Context,
        e: Exception,
        syncState: String,
        syncId: String,
        userId: String,
        maxRetry: Int,
        syncSourceCaller: String?,
        app_network_map: Map<String, String?>? = null,
    ) {
        // A null localizedMessage becomes an empty string and a longer one is cut to 99
        // characters; maxRetry is sent as the string "attemptCount" and also passed to the
        // listener as an Int.
        val notifyMap = linkedMapOf(
            "cid" to userId,
            "SyncId" to syncId,
            "deviceId" to DeviceUtil.getAndroidId(context),
            "syncState" to syncState,
            "error" to e.localizedMessage?.take(99).orEmpty(),
            "time" to DateUtils.currentTimeStamp.toString(),
            "source" to syncSourceCaller.orEmpty(),
            "attemptCount" to maxRetry.toString(),
        )

        // The three network entries are appended only when a map is passed, and a missing key in
        // it yields an empty string.
        app_network_map?.let { netMap ->
            notifyMap.put("networkCode", netMap["pref_network_code"].orEmpty())
            notifyMap.put("networkResponse", netMap["pref_network_msg"].orEmpty())
            notifyMap.put("networkUrl", netMap["pref_network_url"].orEmpty())
        }

        SyncUtils.getSyncListener(context)?.onSyncFailure(e, syncState, notifyMap, maxRetry)
    }

    fun reportSyncBuilder(
        context: Context,
        builder: SyncBuilder,
        enqueue: Boolean,
        enqueuedTime: String?,
    ) {
        try {
            // This map becomes the requestData given to notifySyncCancel and holds the builder's
            // source, sourceId and triggerType.
            val cancelMap: LinkedHashMap<String, Any?> = linkedMapOf(
                "source" to builder.source,
                "sourceId" to builder.sourceId,
                "triggerType" to builder.triggerType,
            )
            // enqueuedTime is added only for an enqueued build that has a time; otherwise the key
            // is absent.
            if (enqueue && enqueuedTime != null) {
                cancelMap.put("enqueuedTime", enqueuedTime)
            }

            // isCoolDown is true on every call from here, and isFromPendingRequest follows
            // enqueue; a missing client id is sent as an empty string.
            notifySyncCancel(
                context,
                PrefsStore.getClientId() ?: "",
                cancelMap,
                isSyncDataPresent = true,
                isPendingRequestFound = enqueue
            )
        } catch (ignore: Throwable) {
        }
    }

    /* ──────────────────────────────────────────────
     * Sync Event Notification
     * ────────────────────────────────────────────── */

    @SuppressLint("HardwareIds")
    fun notifySyncEvent(context: Context, dataInfo: Map<String, Any?>) {
        try {
            // Null values are removed first, so the cast to Any cannot fail; for example, {a=1,
            // b=null} becomes {a=1}.
            val data = LinkedHashMap(
                dataInfo.filterValues { it != null }
                    .mapValues { it.value as Any }
            )

            // Put after the copy, so time and deviceId replace any keys of the same name from
            // dataInfo.
            data.put("time", DateUtils.currentTimeStamp.toString())
            data.put("deviceId", DeviceUtil.getAndroidId(context))

            // Sent under the event name "sync_fw"; with no listener, no event is sent.
            SyncUtils.getSyncListener(context)?.onSyncEvent("sync_fw", data)
        } catch (ignore: Throwable) {
        }
    }

    /* ──────────────────────────────────────────────
     * Clear Sync Data
     * ────────────────────────────────────────────── */

    /**
     * When a full clear is flagged, the flag is reset and the task is skipped once.
     */
    @SuppressLint("CheckResult")
    fun clearSyncData(context: Context, syncId: String, busyState: String?) {

        // CancelSyncTask runs on an io thread only while the flag is unset, and the bare
        // subscribe() gives no callback for its completion.
        if (!Sync.clearAllData) {
            Completable.fromAction(
                    CancelSyncTask(context, syncId, busyState)
                ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe()
        } else {
            Sync.clearAllData = false
        }
    }
}

package prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * The sync SDK's own preferences ("sync-pref"): the request being synced (user, sync id, pending
 * request, trigger), the host app's details and the last-sync markers the workers read.
 */
object PrefsStore {
    @JvmStatic
    var preferences: SharedPreferences? = null
        private set

    @JvmStatic
    fun init(context: Context) {
        if (preferences == null) {
            preferences = context.applicationContext.getSharedPreferences("sync-pref", Context.MODE_PRIVATE)
        }
    }

    @JvmStatic
    fun defaultUserId(): String = preferences?.getString("pref_user_id", "") ?: ""

    @JvmStatic
    fun defaultSyncId(): String = preferences?.getString("pref_sync_id", "") ?: ""

    @JvmStatic
    fun defaultPendingRequestId(): String? = preferences?.getString("pref_pending_request_id", null)

    @JvmStatic
    fun defaultSyncTriggerType(): String = preferences?.getString("pref_sync_trigger_type", "") ?: ""

    @JvmStatic
    fun setStaleLastSyncInfo(isStale: Boolean) {
        preferences?.edit()?.putBoolean("pref_is_stale_last_sync_info", isStale)?.apply()
    }

    @JvmStatic
    fun setBusyId(id: String) {
        preferences?.edit()?.putString("pref_busy_id", id)?.apply()
    }

    /**
     * The pending request the last sync was started for, if any.
     */
    @JvmStatic
    fun getClientId(): String? = preferences?.getString("pref_pending_request_id", null)

    @JvmStatic
    fun PREF_CLIENT_ID(): String = defaultUserId()
}

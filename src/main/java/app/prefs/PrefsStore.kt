package app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.melvetro.sync.common.SyncConstants
import com.melvetro.sync.common.data.pref.NetworkPreferences

/**
 * The sync framework's stored settings and state, in its preferences file (the one
 * NetworkPreferences opens). Until init runs, reads give their defaults and writes do nothing.
 */
object PrefsStore {

    @JvmField
    var preferences: SharedPreferences? = null

    val prefs: SharedPreferences?
        get() = preferences

    @JvmStatic
    fun init(context: Context) {
        if (preferences == null) {
            preferences = NetworkPreferences.initialize(context)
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
    fun getClientId(): String? = preferences?.getString("pref_client_id", null)

    @JvmStatic
    fun setBusyId(busyId: String) {
        preferences?.edit()?.putString("pref_busy_id", busyId)?.apply()
    }

    @JvmStatic
    fun setStaleLastSyncInfo(isStale: Boolean) {
        preferences?.edit()?.putBoolean("pref_is_stale_last_sync_info", isStale)?.apply()
    }

    @JvmStatic
    fun getMaxAttemptCount(): Int =
        preferences?.getInt("pref_max_attempt_count", SyncConstants.RETRY.MAX_LIMIT) ?: SyncConstants.RETRY.MAX_LIMIT
}

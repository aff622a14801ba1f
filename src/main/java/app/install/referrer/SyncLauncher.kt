package app.install.referrer

import android.content.Context
import app.bitrate.SessionPrefs
import app.prefs.PrefsStore
import app.sync.work.SyncTriggerLambda
import com.melvetro.sync.Sync
import com.melvetro.sync.data.model.SyncBuilder
import reflect.holders.ObjectRef

/**
 * A sync the page asks for (bridge startSync): the Sync SDK is set up if needed, the signed-in user
 * and the page's sync list are kept where the SDK reads them, then the request goes through the
 * same trigger as a retried request (with the session cool-down).
 */
object SyncLauncher {
    @JvmStatic
    fun startSync(context: Context, source: String, sourceId: String, syncList: String, triggerType: String) {
        val builder = SyncBuilder(source, sourceId, triggerType)
        Sync.init(context) {
            PrefsStore.preferences?.edit()
                ?.putString("pref_user_id", SessionPrefs.getUserId())
                ?.putString("pref_sync_list", syncList)
                ?.commit()
            SyncTriggerLambda(context, builder, ObjectRef()).invoke()
        }
    }
}

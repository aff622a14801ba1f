package com.melvetro.sync.addon

import android.content.Context
import androidx.annotation.Keep
import app.sync.work.SyncReporter
import com.melvetro.sync.common.SyncUtils

/**
 * The SDK's side of the add-on modules' reports, which AddOns looks up by name: their events and
 * exceptions go to the app's sync listener.
 */
@Keep
class SyncAddOnHelper {
    fun logEvent(context: Context, mapInfo: Map<String, Any?>) = SyncReporter.notifySyncEvent(context, mapInfo)

    fun logExceptionToApp(context: Context, throwable: Throwable?) {
        throwable?.let { SyncUtils.getSyncListener(context)?.onSyncException(it) }
    }
}

/*
 * Declares the operations a sync add-on implements; five of them take a ModuleTask and return
 * nothing.
 */
package com.melvetro.sync.common.addon

import android.content.Context
import androidx.annotation.Keep
import androidx.work.Data
import com.melvetro.sync.common.addon.callbacks.ModuleTask

@Keep
interface IAddOn {
    fun initialize(context: Context)

    fun clearData(context: Context)
    fun getData(context: Context, params: Map<String,Any?>, moduleTask: ModuleTask)
    /**
     * Takes WorkManager Data rather than a map, so its values are limited to the types Data can
     * store.
     */
    fun syncCleanUp(params: Data)
    fun prepareSyncData(context: Context, params: Map<String,Any?>, moduleTask: ModuleTask)
    fun prepareSyncMetadata(context: Context, params: Map<String,Any?>, moduleTask: ModuleTask)
    fun updateSyncMetadata(context: Context, params: Map<String,Any?>, moduleTask: ModuleTask)
    fun onUserSyncInfoReceived(context: Context, params: Map<String,Any?>, moduleTask: ModuleTask)
    /**
     * This is the only member that returns a value; like syncCleanUp, it takes no Context.
     */
    fun onStartSync(params: Map<String,Any?>): Any?
}

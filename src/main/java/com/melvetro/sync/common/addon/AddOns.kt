/*
 * Connects the sync core to optional add-on modules, which are found by class name at runtime
 * through AddOnHelper and called by reflection on a new instance created for each call. The
 * Modules enum is the registry that every fan-out method iterates. The asynchronous fan-outs share
 * one pattern: a counter starts at 1 as a hold, rises once per module invoked and falls once per
 * ModuleTask callback or failed invoke. The final release of the hold forwards the merged result
 * to the caller's AddOnTask exactly when the count reaches zero. Reflection failures are logged
 * and swallowed, so a missing or broken module never stops the caller.
 */
package com.melvetro.sync.common.addon

import android.content.Context
import android.net.Uri
import androidx.annotation.Keep
import androidx.work.Data
import com.melvetro.sync.common.SyncUtils
import com.melvetro.sync.common.addon.callbacks.AddOnTask
import com.melvetro.sync.common.addon.callbacks.ModuleTask
import com.melvetro.sync.common.log.Logger
import com.melvetro.sync.common.util.FileUtils
import com.google.gson.JsonObject
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkContinuation
import java.io.File
import java.util.Collections

/**
 * Helper object containing functions related to the AddOn modules.
 * Reflection is used to invoke methods in the AddOn modules to avoid a direct dependency.
 */
@Keep
object AddOns {
    /**
     * Log tag used for every error reported by this object.
     */
    private val tag = AddOns::class.java.name

    /**
     * Module-name constants, reused by Modules and in the file names built by
     * clearExcludedModuleData.
     */
    @Keep
    object Module {
        const val APPS = "apps"
    }

    /**
     * Each entry ties a module name (used in database, preference and metadata paths), a syncTag
     * matched against callers' sync lists, and the implementation class name looked up
     * reflectively.
     */
    @Keep
    enum class Modules constructor(val moduleName: String, val syncTag: Int, val className: String) {
        /**
         * Callers select this module by putting 3 in their sync list.
         */
        APPS(Module.APPS, 3, "com.melvetro.sync.apps.addon.AppsAddOnImpl");
    }

    /**
     * Forwards a sync status to the helper class; if the lookup yields no class or method, nothing
     * happens, and syncStatus is passed through even when null.
     */
    @Keep
    fun updateSyncStatusToSDK(context: Context, syncId: String, syncStatus: String?) {
        AddOnHelper.getMethod("com.melvetro.sync.addon.SyncAddOnHelper", "updateSyncStatusToSDK") { obj, method ->
            if (obj != null && method != null) {
                try {
                    method.invoke(obj.newInstance(), context, syncId, syncStatus);
                } catch (ex: Throwable) {
                    Logger.logError(tag, "Error Invoking Method - updateSyncStatusToSDK")
                }
            }
        }
    }

    @Keep
    fun triggerPendingRequests(context: Context) {
        AddOnHelper.getMethod("com.melvetro.sync.addon.SyncAddOnHelper", "triggerPendingRequests") { obj, method ->
            if (obj != null && method != null) {
                try {
                    method.invoke(obj.newInstance(), context)
                } catch (ex: Throwable) {
                    Logger.logError(tag, "Error Invoking Method - triggerPendingRequests")
                }
            }
        }
    }

    /**
     * Broadcasts user sync info to every module, whatever the sync list, and completes addOnTask
     * with null once all invoked modules have called back.
     */
    @Keep
    fun onUserSyncInfoReceived(context: Context, userSyncInfo: Map<String, Any>, addOnTask: AddOnTask) {
        // Number of modules that still have to report back, plus one held until all are started
        var completed = 1
        // One callback instance is shared by all modules, so each completion lowers the same
        // counter.
        val moduleTask = object : ModuleTask {
            override fun onTaskCompleted(result: Any?, hasPartialResult: Boolean) {
                if (--completed == 0) {
                    addOnTask.onTaskCompleted(null)
                }
            }
        }
        // Example with one module that calls back later: the count goes 1 to 2 on invoke, the
        // final release brings it to 1, and the callback brings it to 0 and fires. If the callback
        // runs during invoke, the count goes 2 to 1, and the release fires at 0.
        Modules.values().forEach { module ->
            AddOnHelper.getMethod(module.className, "onUserSyncInfoReceived") { obj, method ->
                if (obj != null && method != null) try {
                    // Raised before invoke so that a callback made during invoke cannot bring the
                    // count to zero early.
                    ++completed
                    method.invoke(obj.newInstance(), context, userSyncInfo, moduleTask)
                } catch (ex: Throwable) {
                    // Undoes this module's increment because its invoke failed.
                    --completed
                    Logger.logError(tag, "Error Invoking Method - onUserSyncInfoReceived")
                }
            }
        }
        // Release the held count; when no module is still pending, complete here so the caller is
        // not left waiting.
        if (--completed == 0) addOnTask.onTaskCompleted(null)
    }

    /**
     * Appends one OneTimeWorkRequest per selected module after the given continuation, in Modules
     * order, and returns the extended chain. syncList is mutated: tags of modules that cannot be
     * found or whose invoke throws are removed, so afterwards it lists only the modules still
     * taking part.
     */
    @Keep
    @Suppress("UNCHECKED_CAST")
    fun onStartSync(
        syncList: MutableList<Int>,
        continuation: WorkContinuation,
        syncInfo: Map<String, Any>
    ): WorkContinuation {
        var workContinuation = continuation
        Modules.values().forEach { module ->
            if (syncList.contains(module.syncTag)) AddOnHelper.getMethod(module.className, "onStartSync") { obj, method ->
                try {
                    if (obj != null && method != null) {
                        (method.invoke(obj.newInstance(), syncInfo) as? OneTimeWorkRequest)?.let {
                            // then returns a new continuation; reassigning it makes each later
                            // module's request run after the previous one.
                            workContinuation = workContinuation.then(Collections.singletonList(it))
                        }
                    } else {
                        // MutableList<Int>.remove takes an element here, so the tag value is
                        // removed, not an index.
                        syncList.remove(module.syncTag)
                    }
                } catch (ex: Throwable) {
                    syncList.remove(module.syncTag)
                    Logger.logError(tag, "Error Invoking Method - onStartSync")
                }
            }
        }
        return workContinuation
    }

    /**
     * Copies each top-level member of moduleMetadata into syncMetadata, and a key already present
     * is replaced. Example: {a:1} merged with {a:2,b:3} gives {a:2,b:3}. A failure on one key
     * skips only that key.
     */
    @Keep
    fun mergeSyncMetadata(syncMetadata: JsonObject, moduleMetadata: JsonObject) {
        if (moduleMetadata.size() > 0) {
            moduleMetadata.keySet().forEach {
                try {
                    syncMetadata.add(it, moduleMetadata.get(it))
                } catch (ex: Throwable) {
                }
            }
        }
    }

    /**
     * Calls initialize on every module and returns how many modules the lookup resolved to both a
     * class and a method; the count is taken before each initialize runs.
     */
    @Keep
    fun initialize(context: Context): Int {
        var initializedModuleCount = 0
        Modules.values().forEach { module ->
            AddOnHelper.getMethod(module.className, "initialize") { obj, method ->
                if (obj != null && method != null) try {
                    ++initializedModuleCount
                    method.invoke(obj.newInstance(), context)
                } catch (ex: Throwable) {
                    Logger.logError(tag, "Error Invoking Method - initialize")
                }
            }
        }
        return initializedModuleCount
    }

    /**
     * Fans out to the selected modules and merges their result maps with putAll, so a later
     * module's key overrides an earlier one. The caller receives null when no module was started
     * and the merged map otherwise, even if that map is empty.
     */
    @Keep
    @Suppress("UNCHECKED_CAST")
    fun updateSyncMetadata(
        context: Context,
        syncList: IntArray,
        syncInfo: Map<String, Any?>,
        addOnTask: AddOnTask
    ) {

        var completed = 1;
        var started = false
        val finalResult: MutableMap<String, Any> = mutableMapOf()

        val moduleTask = object : ModuleTask {
            override fun onTaskCompleted(result: Any?, hasPartialResult: Boolean) {
                // A result that is not a map contributes nothing but still counts down.
                val partial = result as? MutableMap<String, Any>
                finalResult.putAll(partial ?: mutableMapOf())
                if (--completed == 0) {
                    addOnTask.onTaskCompleted(finalResult)
                }
            }
        }
        Modules.values().forEach { module ->
            if (syncList.any { it == module.syncTag }) AddOnHelper.getMethod(module.className, "updateSyncMetadata") { obj, method ->
                if (obj != null && method != null) try {
                    ++completed
                    method.invoke(obj.newInstance(), context, syncInfo, moduleTask)
                    // Set only after invoke returns, so a module whose invoke threw does not count
                    // as started.
                    started = true
                } catch (ex: Throwable) {
                    --completed
                    Logger.logError(tag, "Error Invoking Method - updateSyncMetadata")
                }
            }
        }
        // Example: no selected module resolves, so the count goes from 1 to 0 here and null is
        // delivered. If every module already called back during invoke, the merged map is
        // delivered here instead of from a callback.
        if (--completed == 0) addOnTask.onTaskCompleted(if (started) finalResult else null)
    }

    /**
     * Same fan-out as updateSyncMetadata, but each module's JsonObject is folded into one
     * JsonObject through mergeSyncMetadata.
     */
    @Keep
    fun prepareSyncMetadata(
        context: Context,
        syncList: IntArray,
        syncInfo: Map<String, Any?>,
        addOnTask: AddOnTask
    ) {
        var completed = 1
        var started = false
        val syncMetadata = JsonObject()

        val moduleTask = object : ModuleTask {
            override fun onTaskCompleted(result: Any?, hasPartialResult: Boolean) {
                // A non-JsonObject result is merged as an empty object, so it still counts down
                // without adding keys.
                mergeSyncMetadata(syncMetadata, result as? JsonObject ?: JsonObject())
                if (--completed == 0) {
                    addOnTask.onTaskCompleted(syncMetadata)
                }
            }
        }
        Modules.values().forEach { module ->
            if (syncList.any { it == module.syncTag }) AddOnHelper.getMethod(module.className, "prepareSyncMetadata") { obj, method ->
                if (obj != null && method != null) try {
                    ++completed
                    method.invoke(obj.newInstance(), context, syncInfo, moduleTask)
                    started = true
                } catch (ex: Throwable) {
                    --completed
                    Logger.logError(tag, "Error Invoking Method - prepareSyncMetadata")
                }
            }
        }
        if (--completed == 0) addOnTask.onTaskCompleted(if (started) syncMetadata else null)
    }

    /**
     * Asks the selected modules to gather data; their results are not collected, and addOnTask
     * only learns that every module has finished.
     */
    @Keep
    fun getData(
        context: Context,
        syncList: IntArray,
        syncInfo: Map<String, Any>,
        addOnTask: AddOnTask
    ) {

        var completed = 1

        val moduleTask = object : ModuleTask {
            override fun onTaskCompleted(result: Any?, hasPartialResult: Boolean) {
                // Only final callbacks count down; completion is forwarded when the count
                // reaches zero on a non-partial result.
                if (!hasPartialResult && --completed == 0) {
                    addOnTask.onTaskCompleted(null)
                }
            }
        }
        Modules.values().forEach { module ->
            if (syncList.any { it == module.syncTag }) AddOnHelper.getMethod(module.className, "getData") { obj, method ->
                if (obj != null && method != null) try {
                    ++completed
                    method.invoke(obj.newInstance(), context, syncInfo, moduleTask);
                } catch (ex: Throwable) {
                    --completed
                    Logger.logError(tag, "Error Invoking Method - getData")
                }
            }
        }
        if (--completed == 0) addOnTask.onTaskCompleted(null)
    }

    /**
     * Collects the Uri lists that the selected modules return into one list for addOnTask; null is
     * delivered when no module was started.
     */
    @Keep
    @Suppress("UNCHECKED_CAST")
    fun prepareSyncData(
        context: Context,
        syncList: IntArray,
        syncInfo: Map<String, Any>,
        addOnTask: AddOnTask
    ) {
        var completed = 1
        var started = false

        val uriList: ArrayList<Uri> = arrayListOf();

        val moduleTask = object : ModuleTask {
            override fun onTaskCompleted(result: Any?, hasPartialResult: Boolean) {
                // The cast is unchecked, so the element types of the list are not verified here.
                uriList.addAll((result as? List<Uri>) ?: emptyList())
                if (--completed == 0) {
                    addOnTask.onTaskCompleted(uriList)
                }
            }
        }
        Modules.values().forEach { module ->
            if (syncList.any { it == module.syncTag }) AddOnHelper.getMethod(module.className, "prepareSyncData") { obj, method ->
                if (obj != null && method != null) try {
                    ++completed;
                    method.invoke(obj.newInstance(), context, syncInfo, moduleTask)
                    started = true
                } catch (ex: Throwable) {
                    // Besides undoing the count, a failure is reported as an analytics event and
                    // passed to the sync listener.
                    --completed
                    logEventToSyncSDK(
                        context,
                        syncInfo.toMutableMap().apply {
                            this["label"] = "file_preparation"
                            this["category"] = "prepare_sync_data"
                            this["result"] = "exception"
                            // Keeps at most the first 99 characters; a null message becomes an
                            // empty string.
                            this["errorMessage"] = ex.localizedMessage?.take(99) ?: ""
                        }
                    )
                    // When no listener is registered, the exception is only logged.
                    SyncUtils.getSyncListener(context)?.onSyncException(ex)
                    Logger.logError(tag, "Error Invoking Method - prepareSyncData")
                }
            }
        }
        if (--completed == 0) addOnTask.onTaskCompleted(if (started) uriList else null)
    }

    /**
     * Sends an event map to the helper class; lookup or invoke failures are only logged.
     */
    @Keep
    fun logEventToSyncSDK(context: Context, mapInfo: Map<String, Any?>) {
        AddOnHelper.getMethod("com.melvetro.sync.addon.SyncAddOnHelper", "logEvent") { obj, method ->
            if (obj != null && method != null) {
                try {
                    method.invoke(obj.newInstance(), context, mapInfo)
                } catch (ex: Throwable) {
                    Logger.logError(tag, "Error Invoking Method - logEvent")
                }
            }
        }
    }

    @Keep
    fun logExceptionToSyncSDK(context: Context, ex: Throwable?) {
        AddOnHelper.getMethod("com.melvetro.sync.addon.SyncAddOnHelper", "logExceptionToApp") { obj, method ->
            if (obj != null && method != null) {
                try {
                    method.invoke(obj.newInstance(), context, ex)
                } catch (ex: Throwable) {
                    Logger.logError(tag, "Error Invoking Method - logExceptionToApp")
                }
            }
        }
    }

    /**
     * All arguments, including a null info, are passed by position, so the helper method must
     * accept them in exactly this order.
     */
    @Keep
    fun logStatusToSyncSDK(
        context: Context,
        e: Exception,
        syncState: String,
        syncId: String,
        userId: String,
        syncReason: String?,
        expectedDays: Int,
        source: String,
        info: Map<String, String>? = null,
    ) {
        AddOnHelper.getMethod("com.melvetro.sync.addon.SyncAddOnHelper", "logToApplication") { obj, method ->
            if (obj != null && method != null) {
                try {
                    method.invoke(
                        obj.newInstance(),
                        context,
                        e,
                        syncState,
                        syncId,
                        userId,
                        syncReason,
                        expectedDays,
                        source,
                        info
                    )
                } catch (ex: Throwable) {
                    Logger.logError(tag, "Error Invoking Method - logToApplication")
                }
            }
        }

    }

    /**
     * For each module whose class is not present, deletes that module's leftover storage. For apps
     * this means the sync-apps-db database, filesDir/sync_outputs/metadata/apps and
     * shared_prefs/sync-apps-pref.xml.
     */
    @Keep
    fun clearExcludedModuleData(context: Context) {
        Modules.values().forEach { module ->
            if (!AddOnHelper.isModuleAvailable(module.className)) {
                FileUtils.deleteDBFile(context, "sync-${module.moduleName}-db")
                // The directory is removed together with its contents.
                File(context.filesDir, "sync_outputs/metadata/${module.moduleName}").let {
                    if (it.exists()) {
                        it.deleteRecursively()
                    }
                }
                // The preferences file is found in the parent of filesDir and is deleted as a
                // plain file.
                File("${context.filesDir.parent}/shared_prefs/sync-${module.moduleName}-pref.xml").let {
                    if (it.exists()) {
                        it.delete()
                    }
                }
            }
        }
    }

    /**
     * Passes the WorkManager Data to every module's cleanup, whatever the sync list.
     */
    @Keep
    fun syncCleanUp(data: Data) {
        Modules.values().forEach { module ->
            AddOnHelper.getMethod(module.className, "syncCleanUp") { obj, method ->
                if (obj != null && method != null) {
                    try {
                        method.invoke(obj.newInstance(), data)
                    } catch (ex: Throwable) {
                        Logger.logError(tag, "Error Invoking Method - syncCleanUp")
                    }
                }
            }
        }
    }

    /**
     * Asks every resolvable module to clear its data; one module's failure does not stop the
     * others.
     */
    @Keep
    fun clearData(context: Context) {
        Modules.values().forEach { module ->
            AddOnHelper.getMethod(module.className, "clearData") { obj, method ->
                if (obj != null && method != null) {
                    try {
                        method.invoke(obj.newInstance(), context)
                    } catch (ex: Throwable) {
                        Logger.logError(tag, "Error Invoking Method - clearData")
                    }
                }
            }
        }
    }

}

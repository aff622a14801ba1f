/*
 * Completion callback that passes a nullable, untyped result plus a flag marking a volume backup
 * file.
 */
package com.melvetro.sync.common.addon.callbacks

import androidx.annotation.Keep

@Keep
interface ModuleTask {
    fun onTaskCompleted(success: Any?, isVolumeBackupFile: Boolean)
}

/*
 * Keeps one process-wide SyncListener, set directly or taken from a Context that implements it.
 */
package com.melvetro.sync.common

import android.content.Context
import androidx.annotation.Keep
import com.melvetro.sync.common.callbacks.SyncListener

@Keep
object SyncUtils {
    private var syncListener : SyncListener? = null

    @Keep
    fun getSyncListener(context: Context): SyncListener? {
        // Only a null field triggers the cast, so the first listening Context stays until a setter
        // replaces it.
        return syncListener ?: kotlin.run {
            syncListener = context as? SyncListener
            return@run syncListener
        }
    }

    @Keep
    fun setSyncListener(context: Context){
        // A Context that isn't a SyncListener clears any earlier listener.
        syncListener = context as? SyncListener
    }

    @Keep
    fun setSyncListener(listener: SyncListener){
        syncListener = listener
    }

    @Keep
    fun getSyncListener() : SyncListener? = syncListener
}

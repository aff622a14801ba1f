package com.melvetro.sync

import android.content.Context
import androidx.work.ExistingWorkPolicy
import com.melvetro.sync.data.model.SyncBuilder

/**
 * The answer of CheckMaxSyncTimeTask: true replaces the sync on record (it ran too long), false
 * keeps work that is still queued or running.
 */
class ReplaceWorkAction(
    private val context: Context,
    private val syncBuilder: SyncBuilder
) : (Boolean) -> Unit {
    override fun invoke(replace: Boolean) {
        Sync.getInstance()?.enqueueSync(
            context, syncBuilder, if (replace) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP
        )
    }
}

/*
 * Decides, when run, whether a sync has gone past its allowed duration and reports the answer
 * through onMaxSyncTimeReached. The start time and prepare info are read from shared holders that
 * LoadSyncInfoTask fills.
 */
package app.sync.work

import com.melvetro.sync.ReplaceWorkAction
import com.melvetro.sync.common.util.DateUtils
import com.melvetro.sync.data.db.entity.PrepareInfoEntity
import io.reactivex.rxjava3.functions.Action
import reflect.holders.ObjectRef

class CheckMaxSyncTimeTask constructor(
    private val syncStartTime: ObjectRef<String?>,
    private val maxSyncHours: Int,
    private val onMaxSyncTimeReached: ReplaceWorkAction,
    private val dataInfo: ObjectRef<PrepareInfoEntity?>
) : Action {

    override fun run() {
        val startTimeMillis: Long = DateUtils.parseDate(syncStartTime.value)
        val currentTimeMillis = DateUtils.currentTimeStamp
        // maxSyncHours converted to milliseconds
        if (startTimeMillis > 0L && (currentTimeMillis - startTimeMillis) >= maxSyncHours.toLong() * 60L * 60L * 1000L) {
            // Passes true unless the prepare info status is SYNC_METADATA_POSTED. A null info or
            // status also gives true, because Kotlin's nullable equals returns false for a null
            // receiver.
            onMaxSyncTimeReached(
                !dataInfo.value?.status.equals(
                    "SYNC_METADATA_POSTED"
                )
            )
        } else {
            onMaxSyncTimeReached(false)
        }
    }
}

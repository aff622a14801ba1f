/*
 * Forwards each BrsData value from LiveData, null included, to the given callback.
 */
package app.bridge

import androidx.lifecycle.Observer
import app.bitrate.BitrateSampler.BrsData

internal class LiveDataObserver(private val callback: PermissionDataBuilder) : Observer<BrsData?> {
    override fun onChanged(value: BrsData?) {
        callback(value)
    }
}

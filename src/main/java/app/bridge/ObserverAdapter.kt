/*
 * Forwards every BrsData update from LiveData, null included, to the PageResultHandler callback.
 */
package app.bridge

import androidx.lifecycle.Observer
import app.bitrate.BitrateSampler.BrsData

internal class ObserverAdapter(private val callback: PageResultHandler) : Observer<BrsData?> {
    override fun onChanged(value: BrsData?) {
        callback(value)
    }
}

package app.bridge

import androidx.lifecycle.Observer

/**
 * Every value, null included, goes to the callback unchanged.
 */
class ObserverAdapter(private val callback: PageResultHandler) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        callback(value)
    }
}

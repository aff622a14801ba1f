package app.bridge

import androidx.lifecycle.Observer

/**
 * Every value, null included, goes to the callback unchanged.
 */
class LiveDataObserver(private val callback: PermissionDataBuilder) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        callback(value)
    }
}

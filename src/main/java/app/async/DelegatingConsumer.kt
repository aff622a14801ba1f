/*
 * Forwards each accepted value to a settable delegate and throws NullPointerException while none
 * is set.
 */
package app.async

import androidx.core.util.Consumer

class DelegatingConsumer<T> : Consumer<T> {
    @JvmField
    var delegate: Consumer<T>? = null

    override fun accept(value: T) {
        (delegate ?: throw NullPointerException("Listener is not set."))
            .accept(value)
    }
}

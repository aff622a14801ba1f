/*
 * Defers adding a draw listener until its view is attached to a window. After one attach or detach
 * event, it unregisters itself.
 */
package app.device

import android.view.View

internal class AttachStateListener(private val listener: DeferredDrawListener) :
    View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(view: View) = addOnDrawListener(view)

    override fun onViewDetachedFromWindow(view: View) = removeOnAttachStateChangeListener(view)

    private fun addOnDrawListener(v: View) {
        val vto = v.viewTreeObserver
        vto.addOnDrawListener(listener)
        // Removing itself after registering keeps a later attach from adding the draw listener
        // again.
        v.removeOnAttachStateChangeListener(this)
    }

    private fun removeOnAttachStateChangeListener(v: View) =
        v.removeOnAttachStateChangeListener(this)

}

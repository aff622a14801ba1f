/*
 * On global layout, removes the given draw listener from its view's tree observer, so that
 * listener gets no further draw callbacks.
 */
package app.device

import android.view.View
import android.view.ViewTreeObserver

internal class GlobalLayoutListener(
    private val view: View,
    private val drawListener: DeferredDrawListener
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnDrawListener(drawListener)
    }

}

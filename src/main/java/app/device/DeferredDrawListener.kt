package app.device

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import java.util.concurrent.atomic.AtomicReference

/**
 * A [ViewTreeObserver.OnDrawListener] that, on the first draw of its view, posts
 * the callback to the front of the main looper's queue and removes itself from
 * the view's draw listeners on the next global layout.
 *
 * Later draws do nothing.
 */
internal class DeferredDrawListener(view: View, callback: Runnable) : ViewTreeObserver.OnDrawListener {

    private val viewRef = AtomicReference(view)
    private val callback: Runnable = callback
    @SuppressLint("ThreadPoolCreation")
    private val handler = Handler(Looper.getMainLooper())

    override fun onDraw() {
        val view = viewRef.getAndSet(null) ?: return
        val globalLayoutListener = GlobalLayoutListener(view, this)
        val vto = view.viewTreeObserver
        vto.addOnGlobalLayoutListener(globalLayoutListener)
        handler.postAtFrontOfQueue(callback)
    }
}

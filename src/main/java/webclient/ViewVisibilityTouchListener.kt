package webclient

import android.view.MotionEvent
import android.view.View
import app.databinding.KbBrowserBinding

/**
 * Consumes every touch while the progress bar is visible. Otherwise it returns false, letting the
 * view handle touches normally.
 */
class ViewVisibilityTouchListener(private val binder: KbBrowserBinding) : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        return binder.progressBar.visibility == View.VISIBLE
    }
}

/*
 * Consumes every touch while the progress view is visible, so input doesn't reach views beneath
 * it. Once the progress view is hidden or gone, touches pass through.
 */
package app.bridge

import android.view.MotionEvent
import android.view.View
import app.databinding.ActivityWebViewBinding

class ViewVisibilityTouchListener(private val viewBinder: ActivityWebViewBinding) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return viewBinder.progress.visibility == View.VISIBLE
    }
}

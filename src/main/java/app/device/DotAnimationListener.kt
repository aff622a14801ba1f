package app.device

import android.animation.ValueAnimator
import com.caltevex.android.helper.utils.DotProgressBar

/**
 * Expects an Int-valued animator; any other value type fails the cast when indexing dotViews.
 */
class DotAnimationListener(private val dotProgressBar: DotProgressBar) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animations: ValueAnimator) {
        // Start the animator of the dot at the animated index, unless it is past the last dot.
        if (animations.animatedValue != dotProgressBar.dotAmount) {
            dotProgressBar.dotViews[animations.animatedValue as Int].start()
        }
    }
}

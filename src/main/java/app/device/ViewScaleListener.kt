/*
 * Scales a view uniformly, setting scaleX and scaleY to the animator's current value, which must
 * be a Float.
 */
package app.device

import android.animation.ValueAnimator
import android.view.View

class ViewScaleListener(private val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animations: ValueAnimator) {
        view.scaleX = animations.animatedValue as Float
        view.scaleY = animations.animatedValue as Float
    }
}

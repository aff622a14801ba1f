/*
 * Shows a row of dots in a centered LinearLayout and animates them with ValueAnimators. The init
 * block sizes the dots and margins from screen density and then calls setupAttr. setupAttr builds
 * the container, one dot view and one scale animator per dot, and a looping master animator that
 * reports to DotAnimationListener. The master animator starts when the view is attached and
 * visible, or made visible, and is cancelled on detach or when hidden. Failures are caught and
 * ignored, so the bar ends up partly built or idle instead of throwing.
 */
package com.caltevex.android.helper.utils

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.caltevex.android.R
import app.device.DotAnimationListener
import app.device.ViewScaleListener

class DotProgressBar : FrameLayout {
    companion object {
        const val DEFAULT_STATE = 0
    }

    private var dotDrawable = R.drawable.ic_dot
    private var dotSize = 0
    private var dotMargin = 0
    /**
     * setupAttr fixes this at 3, and it serves as both the number of dots and the end value of the
     * master animator.
     */
    var dotAmount = 0
        private set

    //scale values of animation
    private var scaleStart = 0f
    private var scaleEnd = 0f

    //time values of animation
    private var animationTime: Long = 0
    private var container: LinearLayout? = null
    /**
     * Holds one animator per dot, in the order the dots were added, not the dot views. setupAttr
     * clears it before refilling it.
     */
    var dotViews = ArrayList<ValueAnimator>()
    var animator: ValueAnimator? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    //================================================================================
    // Setting methods
    //================================================================================
    private fun setAnimationTime(animationTime: Long) {
        this.animationTime = animationTime
    }

    private fun setDotAmount(dotAmount: Int) {
        this.dotAmount = dotAmount
    }

    private fun setDotDrawable(dotDrawable: Int) {
        this.dotDrawable = dotDrawable
    }

    //================================================================================
    // Business Logic
    //================================================================================
    private fun setupAttr() {
        try {
            setDotAmount(3)
            setAnimationTime(500)
            setDotDrawable(R.drawable.ic_dot)
            clipChildren = false
            clipToPadding = false
            // Removes the earlier container when setupAttr runs again, so a rebuild does not stack
            // a second row of dots.
            container?.let { removeViewInLayout(it) }
            container = LinearLayout(context)
            container?.layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
            container?.clipChildren = false
            container?.clipToPadding = false
            container?.let { addView(it) }
            dotViews.clear()
            (0 until dotAmount).forEach {
                val dot = View(context)
                // Each dot is a square 1.7 times dotSize; at 320 dpi dotSize is 20, which gives 34
                // px.
                val size = (dotSize * 1.7).toInt()
                val layoutParams =
                    LayoutParams(size, size).apply { setMargins(dotMargin, dotMargin, dotMargin, dotMargin) }
                dot.layoutParams = layoutParams
                dot.scaleX = scaleStart
                dot.scaleY = scaleStart
                dot.setBackgroundResource(dotDrawable)
                container?.addView(dot)
                /**
                 * Dot Anim
                 */
                val anim = createDotAnimator(dot)
                dotViews.add(anim)
            }
            animator?.cancel()
            // Counts from 0 to dotAmount over animationTime (0..3 across 500 ms), restarting
            // forever at a linear pace.
            animator = ValueAnimator.ofInt(DEFAULT_STATE, dotAmount)
            animator?.addUpdateListener(
                DotAnimationListener(
                    this
                )
            )
            animator?.repeatMode = ValueAnimator.RESTART
            animator?.repeatCount = ValueAnimator.INFINITE
            animator?.duration = animationTime
            animator?.interpolator = LinearInterpolator()
        }catch (throwable:Throwable){

        }

    }

    fun createDotAnimator(dot: View): ValueAnimator {
        var anim: ValueAnimator? = null
        try {
            anim = ValueAnimator.ofFloat(scaleStart, scaleEnd).apply {
                addUpdateListener(ViewScaleListener(dot))
                // Each dot gets an equal Long share of animationTime: 500 / 3 = 166 ms, or about
                // 332 ms with the one reverse repeat. A dotAmount of 0 throws ArithmeticException
                // here, and the catch then returns a bare ValueAnimator().
                duration = animationTime / dotAmount
                repeatCount = 1
                repeatMode = ValueAnimator.REVERSE
                interpolator = LinearInterpolator()
            }
        }catch (e:Throwable){}
        return anim ?: ValueAnimator()
    }



    /**
     * On Attached To Window
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (visibility == VISIBLE) {
            try {
                // isRunning != true treats a null animator as not running; the safe call that
                // follows then does nothing.
                if (animator?.isRunning != true)
                    animator?.start()
            }catch (throwable: Throwable){

            }

        }
    }

    /**
     * On Detach Window
     */
    override fun onDetachedFromWindow() {
        try {
            animator?.cancel()
        }catch (throwable:Throwable){
            
        }
        super.onDetachedFromWindow()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        try {
            // Hiding cancels the loop. Any other value starts it unless it is already running, so
            // repeated VISIBLE calls do not restart it midway.
            if (visibility == INVISIBLE || visibility == GONE) animator?.cancel() else if (animator?.isRunning != true) animator?.start()
        }catch (throwable:Throwable){
            
        }
            
    }

    //================================================================================
    // init
    //================================================================================
    init {
        val displayMetrics = context.resources.displayMetrics
        // Converts 10 dp to px as densityDpi / 160 * 10, so 480 dpi gives 30; dotMargin below is 1
        // dp by the same formula, 3 px at 480 dpi.
        dotSize = (1 * displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat() * 10).toInt()
        scaleStart = 0.75f
        scaleEnd = 1f
        dotMargin = (1 * displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat() * 1).toInt()
        setupAttr()
    }
}

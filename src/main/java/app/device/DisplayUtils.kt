/*
 * Builds a JSON description of an activity's screen from its DisplayMetrics: densities, pixel
 * size, diagonal in inches and a pixels-per-inch figure. getDisplayMetrics feeds
 * getScreenSizeInches and getPpi, and getPpi can pull its result back to densityDpi when remote
 * config enables that. Each helper catches its own errors and falls back to zeros or "0", so
 * getScreenInfo still returns an object.
 */
package app.device

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowMetrics
import app.config.RemoteConfig
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.sqrt

object DisplayUtils {

    /**
     * Gets screen info in JsonObject format
     * @param activity
     * @return JsonObject
     */
    fun getScreenInfo(activity: Activity): JsonObject {
        val screenInfo = JsonObject()
        val displayMetrics = getDisplayMetrics(activity)
        val ppi = getPpi(displayMetrics)

        screenInfo.addProperty("xdpi", formatDecimal(displayMetrics.xdpi, 2))
        screenInfo.addProperty("ydpi", formatDecimal(displayMetrics.ydpi, 2))
        screenInfo.addProperty("density", formatDecimal(displayMetrics.density, 2))
        screenInfo.addProperty("densityDpi", displayMetrics.densityDpi)
        screenInfo.addProperty("scaledDensity", formatDecimal(displayMetrics.scaledDensity, 2))
        screenInfo.addProperty("width", displayMetrics.widthPixels)
        screenInfo.addProperty("height", displayMetrics.heightPixels)
        screenInfo.addProperty("screenSize", formatDecimal(getScreenSizeInches(displayMetrics), 1))
        screenInfo.addProperty("ppi", ppi.first)
        // rawPpi is added only when calibration replaced the measured value.
        if (ppi.first != 0 && ppi.first != ppi.second) {
            screenInfo.addProperty("rawPpi", ppi.second)
        }

        return screenInfo
    }

    /**
     * Returns display metrics, using the current window bounds on API 30+
     * @param activity
     * @return DisplayMetrics
     */
    fun getDisplayMetrics(activity: Activity): DisplayMetrics {
        val metrics = DisplayMetrics()
        try {
            // On API 30+ width and height are those of the current window rather than the whole
            // display, while densities still come from the resources' metrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.windowManager.currentWindowMetrics.run {
                    metrics.widthPixels = bounds.width()
                    metrics.heightPixels = bounds.height()
                }
                metrics.densityDpi = activity.resources.displayMetrics.densityDpi
                metrics.density = activity.resources.displayMetrics.density
                metrics.scaledDensity = activity.resources.displayMetrics.scaledDensity
                metrics.xdpi = activity.resources.displayMetrics.xdpi
                metrics.ydpi = activity.resources.displayMetrics.ydpi
            } else {
                activity.windowManager.defaultDisplay.getMetrics(metrics)
            }
        } catch (t: Throwable) {
            // On failure the metrics may keep zero fields, which makes getScreenSizeInches and
            // getPpi return 0.
            loge(t)
        }
        return metrics
    }

    /**
     * Calculates PPI using display metrics
     * @param displayMetrics
     * @return Pair of calibrated ppi & raw ppi
     */
    fun getPpi(displayMetrics: DisplayMetrics): Pair<Int, Int> {
        var ppi = 0
        try {
            val w = displayMetrics.widthPixels
            val h = displayMetrics.heightPixels
            val d = displayMetrics.densityDpi

            // Diagonal in pixels. Example: 1080 x 2400 gives about 2631.8; with a 6.1 inch
            // diagonal that is ceil(431.4) = 432 ppi.
            val pi = sqrt((h * h + w * w).toDouble())
            val screenSizeInch = getScreenSizeInches(displayMetrics)
            // A zero xdpi or ydpi yields a 0 diagonal, and returning here avoids dividing by it.
            if (screenSizeInch == 0f) {
                return Pair(0, 0)
            }
            ppi = ceil((pi / screenSizeInch).toFloat()).toInt()
            // When ppi exceeds densityDpi it is kept if within the tolerance percent of
            // densityDpi, and otherwise replaced by densityDpi, with the raw value returned
            // second. Example: densityDpi 420 and 10 percent give a tolerance of 42, so 450 stays
            // but 480 becomes 420.
            if (ppi > d && RemoteConfig.isPpiAdjustmentEnabled()) {
                val tolerance = (RemoteConfig.getPpiTolerancePercent() * d) / 100
                val calibratedPpi = if (abs(ppi - d) <= tolerance) ppi else d
                return Pair(calibratedPpi, ppi)
            }
        } catch (t: Throwable) {
            loge(t)
        }
        // Below densityDpi, with adjustment off, or after an error, both values are the same
        // measured ppi, or 0 if it failed before computing.
        return Pair(ppi, ppi)
    }

    /**
     * Calculates the Size of the screen in inches.
     * @param metrics
     * @return Size in inches
     */
    fun getScreenSizeInches(metrics: DisplayMetrics): Float {
        var diagonalInches = 0f
        try {
            val x = metrics.widthPixels
            val y = metrics.heightPixels
            val xdpi = metrics.xdpi
            val ydpi = metrics.ydpi
            if (xdpi == 0f || ydpi == 0f) {
                return 0f
            }
            // Inches per axis from the physical dpi; for example 1080 px at 400 xdpi is 2.7
            // inches.
            val widthInches = x / xdpi
            val heightInches = y / ydpi
            diagonalInches = sqrt(widthInches * widthInches + heightInches * heightInches).toFloat()
        } catch (t: Throwable) {
            loge(t)
        }
        return diagonalInches
    }

    /**
     * Returns String format of value
     * @param value
     * @param decimalPlace
     * @return
     */
    fun formatDecimal(value: Float, decimalPlace: Int): String {
        return try {
            // Rounds to one extra place first, then the format rounds again to decimalPlace.
            // Example: 2.675f is stored as 2.67499..., becomes 2.675 after this step and prints as
            // 2.68 instead of 2.67.
            val rounded = BigDecimal(value.toDouble()).setScale(decimalPlace + 1, RoundingMode.HALF_UP)
            String.format("%." + decimalPlace + "f", rounded)
        } catch (t: Throwable) {
            return "0"
        }
    }
}

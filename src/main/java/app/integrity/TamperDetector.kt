/*
 * Runs the ModelManager integrity-detection task on a string and reports whether the predicted
 * label differs from "none". CrashShieldHandler wraps the whole call, so once it reports this
 * object as crashing, isFlagged returns false without running the model.
 */
package app.integrity

import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import com.facebook.appevents.ml.ModelManager

object TamperDetector {
    @JvmField
    var enabled = false

    @JvmField
    var initialized = false

    /**
     * Runs the integrity model on the given text; true unless the model predicts "none".
     */
    fun isFlagged(apkPath: String): Boolean {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return false
        }
        try {
            var detectedName: String? = null
            if (!CrashShieldHandler.isObjectCrashing(this)) {
                try {
                    // The float input is a single zero-filled row, so only the string input can
                    // change the prediction.
                    val floatInputs = arrayOf(FloatArray(30) { 0f })
                    val stringInputs = arrayOf(apkPath)

                    val output = ModelManager.predict(
                        ModelManager.Task.MTML_INTEGRITY_DETECT,
                        floatInputs,
                        stringInputs
                    )

                    // A null model output counts as "none", so it yields false.
                    detectedName = output?.get(0) ?: "none"
                } catch (e: Throwable) {
                    CrashShieldHandler.handleThrowable(e, this)
                }
            }

            return "none" != detectedName
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, this)
            return false
        }
    }
}

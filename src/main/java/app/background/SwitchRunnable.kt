package app.background

import com.appsflyer.AFLogger

/**
 * Runnable over a single captured object; [opcode] selects the work done.
 */
class SwitchRunnable(val target: Any, val opcode: Int) : Runnable {

    override fun run() {
        when (opcode) {
            2 -> {
                ai.syvevia.faceclient.utils.c_2.e(target)
                // The enclosing instance is never available here, so this branch always fails.
                throw NullPointerException()
            }
            1 -> {
                val out = target as androidx.camera.core.f_2
                out.b()
            }
            0 -> {
                (target as CaptureHelper.CaptureCallbackHolder).complete()
            }
            else -> {
                // Every opcode other than 0, 1 and 2 reaches this branch, so the target must then
                // be a Function1.
                AFLogger.b(target as Function1<*, *>)
            }
        }
    }
}

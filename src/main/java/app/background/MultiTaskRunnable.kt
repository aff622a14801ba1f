package app.background

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import androidx.room.`e_2$a`
import app.async.CameraRenderer
import app.callbacks.CaptureSessionCallbacks
import app.callbacks.DeviceCallbacks
import com.appsflyer.internal.AFi1kSDK
import com.google.firebase.perf.util.Timer
import com.caltevex.android.webview.WebViewActivity
import concurrent.FutureSupport
import gauges.MetricSampler
import java.util.Arrays

/**
 * kind selects the branch, and owner and argument must match the casts in that branch.
 */
class MultiTaskRunnable(val kind: Int, val owner: Any, val argument: Any) : Runnable {

    override fun run() {
        when (kind) {
            0 -> { val host = owner as SessionController; val resultHolder = argument as FutureSupport.FutureHolder<Boolean?>
                val state = host.state
                // With no state, the result is completed with false rather than left pending.
                if (state == null) {
                    resultHolder.set(false)
                } else {
                    val blocked = SessionController.blocked(state)
                    resultHolder.set(host.attachState.d(blocked))
                }
            }
            1 -> { val host = owner as CaptureSessionCallbacks.Forwarder; val arg1 = argument as CameraCaptureSession
                host.callback.onConfigureFailed(arg1)
            }
            2 -> { val host = owner as DeviceCallbacks.Forwarder; val arg1 = argument as CameraDevice
                host.callback.onClosed(arg1)
            }
            3 -> { val host = owner as CameraRenderer; val arg1 = argument as CameraRenderer.Listener
                host.listeners.add(arg1)
            }
            4 -> { val client = owner as androidx.room.e_2; val tableNames = argument as Array<String>
                val tracker = client.b
                // Observers get a copy, so later changes to the caller's array do not reach them.
                val tables = Arrays.copyOf(tableNames, tableNames.size)
                // The whole loop runs under tracker.j's lock, so the map cannot change during
                // iteration.
                synchronized(tracker.j) {
                    val iterator = tracker.j.iterator()
                    while (iterator.hasNext()) {
                        val (key, value) = iterator.next()
                        // Observers of this kind are skipped
                        if (key !is `e_2$a`) {
                            value.b(tables)
                        }
                    }
                }
            }
            5 -> AFi1kSDK.e(owner as AFi1kSDK, argument as Runnable)
            6 -> { val sampler = owner as MetricSampler
                val timer = argument as Timer

                val reading = sampler.sample(timer)
                // A null reading is dropped and not added to readings.
                if (reading != null) {
                    sampler.readings.add(reading)
                }
            }
            else -> { val activity = owner as WebViewActivity; val key = argument as String
                activity.showNotice(activity.localized(key))
            }
        }
    }
}

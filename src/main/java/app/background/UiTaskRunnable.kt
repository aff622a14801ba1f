/*
 * Runs one of eleven short tasks chosen by kind, casting target and argument to the types its
 * branch expects, so a wrong pairing throws ClassCastException from run. Kinds 0 through 9 each
 * have their own branch, and every other kind, negative ones included, reaches the MetricSampler
 * branch. The tasks forward camera, font and activity callbacks, update session and registry
 * state, attach a field watcher, record a sample or complete a worker's future.
 */
package app.background

import android.graphics.Typeface
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.view.View
import android.widget.EditText
import androidx.work.ListenableWorker
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.callbacks.CaptureSessionCallbacks
import app.callbacks.DeviceCallbacks
import co.belrabex.hypersnapsdk.activities.HVDocReviewActivity
import co.belrabex.hypersnapsdk.activities.HVFaceActivity
import co.belrabex.hypersnapsdk.activities.HVRetakeActivity
import com.google.firebase.perf.util.Timer
import fonts.FontLoader
import gauges.MetricSampler
import inputwatch.FieldWatcher
import listenable.ListenableResult
import safety.CrashShield
import java.util.Objects

class UiTaskRunnable(val kind: Int, val target: Any, val argument: Any) : Runnable {

    override fun run() {
        when (kind) {
            0 -> { val host = target as SessionController; val label = argument as String
                host.debugLog("Use case $label INACTIVE", null)
                host.attachState.e(label)
                host.updateCaptureConfig()
            }
            1 -> { val host = target as RegistryMember; val sub = argument as Subscription
                val registry = host.registry
                // Both removals happen under registry.lock, so code taking the same lock sees them
                // together.
                synchronized(registry.lock) {
                    registry.members.remove(host)
                    registry.pendingMembers.remove(host)
                }
                host.release(sub)
                // Throws NullPointerException when listener is null, so detach is reached only
                // with a listener, and release has already run by then.
                Objects.requireNonNull(host.listener)
                host.listener.detach(sub)
            }
            2 -> { val host = target as CaptureSessionCallbacks.Forwarder
                android.support.v4.media.c_2.o(host.callback, argument as CameraCaptureSession)
            }
            3 -> { val host = target as DeviceCallbacks.Forwarder
                host.callback.onDisconnected(argument as CameraDevice)
            }
            4 -> { val host = target as FontLoader.Callback
                host.onFontLoaded(argument as Typeface)
            }
            5 -> { completeFuture() }
            6 -> HVDocReviewActivity.Y(target as HVDocReviewActivity, argument as List<*>)
            7 -> HVFaceActivity.U(target as HVFaceActivity, argument as Boolean)
            8 -> HVRetakeActivity.T(target as HVRetakeActivity, argument as List<*>)
            9 -> { val v = target as View; val listener = argument as FieldWatcher
                // If CrashShield has disabled FieldWatcher, nothing is attached; a view that is
                // not an EditText is skipped without error.
                if (!CrashShield.isDisabled(FieldWatcher::class.java)) {
                    try {
                        if (v is EditText) listener.attach(v)
                    } catch (t: Throwable) {
                        // A throwable from attach goes to CrashShield instead of leaving run.
                        CrashShield.handleThrowable(FieldWatcher::class.java, t)
                    }
                }
            }
            else -> { val sampler = target as MetricSampler
                val timer = argument as Timer

                val reading = sampler.sample(timer)
                // A null sample is dropped, so this path adds only non-null readings.
                if (reading != null) {
                    sampler.readings.add(reading)
                }
            }
        }
    }

    private fun completeFuture() {
        val host = target as ConstraintTrackingWorker
        // Only the raw ListenableResult type is checked at runtime, because the Result type
        // parameter is erased.
        val resultHolder = argument as ListenableResult<ListenableWorker.Result>
        // Reading areConstraintsUnmet and completing future happen under host.lock, so the two
        // stay consistent with other code that locks host.lock.
        synchronized(host.lock) {
            if (host.areConstraintsUnmet) {
                // When areConstraintsUnmet is set, future gets a new Result.retry() value and does
                // not follow resultHolder.
                host.future.set(ListenableWorker.Result.retry())
            } else {
                host.future.setFuture(resultHolder)
            }
        }
    }
}

/*
 * Adapts one object to six callback interfaces, picking the behaviour by the kind passed to the
 * constructor and casting target to the type that branch needs. The caller must pair each kind
 * with a matching target, or the cast throws ClassCastException. attach hands a completer to its
 * target, run and onComplete do cleanup, and then turns a report-enqueue Task into a Boolean.
 */
package app.callbacks2

import android.content.Context
import android.util.Log
import camerautils.ContextHelper
import capture.CaptureCompleter
import co.belrabex.hvcamera.HVMagicView
import co.belrabex.hypersnapsdk.components.camera.HVFacePreview
import co.belrabex.hypersnapsdk.liveness.ui.texturetracker.TextureFragment
import com.melvetro.sync.common.addon.callbacks.ModuleTask
import com.google.android.gms.internal.measurement.e6_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import execution.Executable
import futures.FutureSupport
import java.io.File
import java.util.concurrent.ScheduledFuture
import mapping.ResultMapper
import reflect.holders.ObjectRef
import reports.FragmentBinding
import reports.ReportResult
import tasks2.CameraXInstance

class TaskCallbackAdapter : FutureSupport.StateListener, ResultMapper, HVMagicView.SensorCallback, Executable, Continuation<Any?, Any?>, OnCompleteListener<Any?> {
    val kind: Int
    val target: Any

    constructor(target: Any, kind: Int) {
        this.kind = kind
        this.target = target
    }

    override fun apply(input: Any?): Any? {
        when (this.kind) {
            else -> {
                // Every kind reaches this branch, so target must be a Context. The CameraXInstance
                // is stored in the provider's e field before the provider is returned.
                val context = this.target as Context
                val cameraX = input as CameraXInstance
                val provider = androidx.camera.lifecycle.d_2.f
                provider.e = cameraX
                ContextHelper.applicationContext(context)
                return provider
            }
        }
    }

    override fun attach(input: FutureSupport.FutureHolder?): String? {
        when (this.kind) {
            // Kind 0 stores the holder on a RepeatingRequestWaiter and builds the label from that
            // waiter's toString. Every other kind expects a CaptureCompleter target.
            0 -> {
                (this.target as RepeatingRequestWaiter).completer = input
                return "WaitForRepeatingRequestStart[" + (this.target as RepeatingRequestWaiter) + "]"
            }

            else -> {
                (this.target as CaptureCompleter).completer = input
                return "CaptureCompleteFuture"
            }
        }
    }

    /**
     * Cancels the scheduled future without interrupting it, for any kind and whatever the task's
     * outcome.
     */
    override fun onComplete(input: Task<Any?>) {
        (this.target as ScheduledFuture<*>).cancel(false as Boolean)
    }

    override fun onSensorCallback() {
        // Kind 3 expects an HVFacePreview target, and any other kind expects a TextureFragment.
        when (this.kind) {
            3 -> HVFacePreview.e(this.target as HVFacePreview)
            else -> TextureFragment.B(this.target as TextureFragment)
        }
    }

    override fun run() {
        // Kind 5 reports completion with null and false. Other kinds delete the File held in the
        // ObjectRef. They do nothing if it holds null and ignore delete's result.
        when (this.kind) {
            5 -> (this.target as ModuleTask).onTaskCompleted(null, false)
            else -> {
                var objectRef: Any? = (this.target as ObjectRef<*>).value
                (objectRef as File?)?.delete()
            }
        }
    }

    override fun then(task: Task<Any?>): Any? {
        when (this.kind) {
            else -> {
                val fragmentBinding = this.target as FragmentBinding
                fragmentBinding.javaClass
                // A successful enqueue returns true even when the report file could not be
                // deleted. A failed task logs its exception and returns false.
                if (task.isSuccessful) {
                    val reportResult = task.result as ReportResult
                    val logger = e6_2.c
                    logger.g("Crashlytics report successfully enqueued to DataTransport: " + reportResult.reportId())
                    val reportFile: File = reportResult.reportFile()
                    if (reportFile.delete()) {
                        logger.g("Deleted report file: " + reportFile.getPath())
                    } else {
                        logger.l("Crashlytics could not delete report file: " + reportFile.getPath(), null as Throwable?)
                    }
                    return true
                } else {
                    Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.exception)
                    return false
                }
            }
        }
    }
}

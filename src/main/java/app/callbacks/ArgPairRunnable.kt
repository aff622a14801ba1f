package app.callbacks

import android.hardware.camera2.CameraCaptureSession
import android.opengl.GLSurfaceView
import androidx.camera.core.d_2
import checks.Checks
import com.caltevex.android.webview.WebViewActivity
import handlers.DeliveryRunnable
import imagecapture.CaptureCallback
import imagecapture.CaptureRequest
import suggestedevents.ClickListenerRegistry
import threads.Threads

class ArgPairRunnable(
    @JvmField val tag: Int,
    @JvmField val first: Any,
    @JvmField val second: Any
) : Runnable {

    override fun run() {
        // tag decides how first and second are cast.
        when (tag) {
            0 -> {
                val wrapper = first as SessionStateCompat.StateCallbackWrapper
                val session = second as CameraCaptureSession
                wrapper.callback.onConfigured(session)
            }
            1 -> {
                val wrapper = first as CameraManagerWrapper.CallbackExecutorWrapper
                val s = second as String
                wrapper.callback.onCameraAvailable(s)
            }
            2 -> {
                val request = first as CaptureRequest
                val image = second as d_2
                val callback = request.callback as CaptureCallback
                // Must run on the main thread. An aborted capture delivers nothing.
                Threads.checkMainThread()
                if (!callback.aborted) {
                    // Throws unless captureFuture is already done, i.e. onImageCaptured() ran
                    // first.
                    Checks.checkState("onImageCaptured() must be called before onFinalResult()", callback.captureFuture.isDone)
                    callback.markCompleted()
                    val pictureRequest = callback.pictureRequest
                    // The image is delivered on the picture request's own executor.
                    pictureRequest.executor().execute(DeliveryRunnable(2, pictureRequest, image))
                }
            }
            3 -> {
                val s = first as String
                val s2 = second as String
                ClickListenerRegistry.Registrar.process(s, s2, FloatArray(0))
            }
            else -> {
                val ref = first as reflect.holders.ObjectRef<Any?>
                val baseActivity = second as WebViewActivity
                // ref.value may be null. It is cleared last so the paused surface is no longer held
                // after its layout is emptied.
                val obj = ref.value as GLSurfaceView?
                obj?.onPause()
                val glLayout = baseActivity.binding?.glLayout
                glLayout?.removeAllViews()
                ref.value = null
            }
        }
    }
}

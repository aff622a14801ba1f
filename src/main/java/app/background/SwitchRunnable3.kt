package app.background

import android.content.Intent
import android.graphics.SurfaceTexture
import android.view.Surface
import cameracore.PreviewUseCase
import cameracore.SurfaceRequest
import capture.SurfaceProvider
import com.google.firebase.perf.util.Timer
import dbutil.QueryInterceptor
import app.task.adapter.DeferredResult
import java.util.Objects
import java.util.concurrent.Callable
import perfcollect.TimerCollector
import app.async.CameraRenderer
import app.async.SurfaceHolder

/**
 * Runnable built from two captured objects; [opcode] selects the work done.
 */
class SwitchRunnable3(
    val opcode: Int,
    val target: Any,
    val arg1: Any?,
) : Runnable {
    override fun run() {
        when (opcode) {
            7 -> {
                target as com.google.firebase.messaging.m_2
                val intent = arg1 as Intent
                // The target is only type-checked. The static call receives just the intent.
                com.google.firebase.messaging.m_2.a(intent)
            }
            0 -> {
                val surface = target as Surface
                val texture = arg1 as SurfaceTexture
                // The surface is released before the texture that backs it.
                surface.release()
                texture.release()
            }
            1 -> {
                val callback = target as PreviewUseCase.SurfaceCallback
                val request = arg1 as SurfaceRequest
                callback.onSurfaceRequested(request)
            }
            2 -> {
                val provider = target as SurfaceProvider
                val frame = arg1 as androidx.camera.core.d_2?
                Objects.requireNonNull(provider.currentRequest())
                Objects.requireNonNull(frame)
            }
            3 -> {
                // Create an input surface backed by the renderer's texture
                val renderer = target as CameraRenderer
                val request = arg1 as SurfaceRequest
                // The count goes up before the surface exists, so it stays incremented even if a
                // later step throws.
                renderer.surfaceCount++
                val controller = renderer.textureController
                // The texture must be ready and bound before its id is read.
                controller.ensureReady(true)
                controller.bindTexture()
                val textureId = controller.textureId
                val texture = SurfaceTexture(textureId)
                // The buffer follows the requested resolution, so a 1920x1080 request gives
                // 1920x1080 buffers.
                texture.setDefaultBufferSize(request.resolution.width, request.resolution.height)
                val surface = Surface(texture)
                val holder = SurfaceHolder(renderer, texture, surface)
                request.provideSurface(surface, renderer.glExecutor, holder)
                // The frame listener is attached only after the surface is provided, and its
                // callbacks run on glHandler.
                texture.setOnFrameAvailableListener(renderer, renderer.glHandler)
            }
            5 -> {
                val interceptor = target as QueryInterceptor
                val sql = arg1 as String
                // This branch always fails.
                throw NullPointerException()
            }
            6 -> {
                val callable = target as Callable<*>
                val callback = arg1 as DeferredResult.ResultCallback
                // An exception from call() or from onResult is passed to onError. A throw inside
                // onResult therefore also triggers onError.
                try {
                    val value = callable.call()
                    callback.onResult(value)
                } catch (e: Exception) {
                    callback.onError(e)
                }
            }
            else -> {
                val collector = target as TimerCollector
                val timer = arg1 as Timer
                val record = collector.collectMetric(timer)
                // A timer that yields no record adds nothing to pendingMetrics.
                if (record != null) {
                    collector.pendingMetrics.add(record)
                }
            }
        }
    }
}

/*
 * Reads the GPU renderer name once the GL surface exists, saves it to session prefs off the
 * calling thread, passes it to the activity, then posts follow-up work holding the surface
 * reference onto the GL layout.
 */
package app.bridge

import android.opengl.GLSurfaceView
import app.bitrate.SessionPrefs
import app.bitrate.ThreadUtil
import app.callbacks.ArgPairRunnable
import com.caltevex.android.webview.WebViewActivity
import reflect.holders.ObjectRef
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class WebGlRenderer(private val activity: WebViewActivity, private val glSurfaceRef: ObjectRef<GLSurfaceView?>) :
        GLSurfaceView.Renderer {
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // With no GL handle the renderer name falls back to an empty string.
        val renderer = gl?.glGetString(GL10.GL_RENDERER) ?: ""

        ThreadUtil.doAsync({ SessionPrefs.putStringPref("gpuRenderer", renderer) }, null)

        WebViewActivity.sendCurrentState(activity, renderer)

        // This callback runs on the GL thread, so the view work is posted to run later on the main
        // thread.
        activity.binding?.glLayout?.post(ArgPairRunnable(4, glSurfaceRef, activity))
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {

    }

    /**
     * Nothing is drawn.
     */
    override fun onDrawFrame(gl: GL10?) {

    }
}

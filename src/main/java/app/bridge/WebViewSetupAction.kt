package app.bridge

import android.opengl.GLSurfaceView
import com.caltevex.android.webview.WebViewActivity
import reflect.holders.t_2

internal class WebViewSetupAction(
        private val urlRef: t_2<String>,
        private val glSurfaceRef: t_2<GLSurfaceView?>,
        private val activity: WebViewActivity
) : Function0<Unit> {

    override fun invoke() {
        // No renderer known yet: create a GL surface so the renderer can report it
        if (urlRef.a.isBlank()) {
            glSurfaceRef.a = GLSurfaceView(activity)
            glSurfaceRef.a?.setEGLContextClientVersion(2)
            glSurfaceRef.a?.setRenderer(WebGlRenderer(activity, glSurfaceRef))
            glSurfaceRef.a?.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY)
        } else {
            WebViewActivity.sendCurrentState(activity, urlRef.a)
        }

        if (urlRef.a.isBlank() && activity.binding?.glLayout != null && glSurfaceRef.a != null) {
            glSurfaceRef.a?.let { activity.binding?.glLayout?.addView(it) }
        }
    }
}

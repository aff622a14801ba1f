/*
 * Either reports a known renderer string to the activity right away or, when none is stored,
 * builds an OpenGL ES 2 GLSurfaceView whose WebGlRenderer reports it once the surface is created.
 * The surface is kept in glSurfaceRef and added to the activity's glLayout, since a GLSurfaceView
 * only creates its surface once attached.
 */
package app.bridge

import android.opengl.GLSurfaceView
import com.caltevex.android.webview.WebViewActivity
import reflect.holders.ObjectRef

internal class WebViewSetupAction(
        private val urlRef: ObjectRef<String>,
        private val glSurfaceRef: ObjectRef<GLSurfaceView?>,
        private val activity: WebViewActivity
) : Function0<Unit> {

    override fun invoke() {
        // No renderer known yet: create a GL surface so the renderer can report it
        if (urlRef.value.isBlank()) {
            glSurfaceRef.value = GLSurfaceView(activity)
            glSurfaceRef.value?.setEGLContextClientVersion(2)
            glSurfaceRef.value?.setRenderer(WebGlRenderer(activity, glSurfaceRef))
            // Frames render only on request; the renderer needs just onSurfaceCreated.
            glSurfaceRef.value?.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY)
        } else {
            WebViewActivity.sendCurrentState(activity, urlRef.value)
        }

        // The blank check is repeated so a view is added only in the branch that built one, and
        // only if the layout exists.
        if (urlRef.value.isBlank() && activity.binding?.glLayout != null && glSurfaceRef.value != null) {
            glSurfaceRef.value?.let { activity.binding?.glLayout?.addView(it) }
        }
    }
}

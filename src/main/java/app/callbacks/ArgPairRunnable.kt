package app.callbacks

import android.opengl.GLSurfaceView
import com.caltevex.android.webview.WebViewActivity

class ArgPairRunnable(
    @JvmField val tag: Int,
    @JvmField val first: Any,
    @JvmField val second: Any
) : Runnable {

    override fun run() {
        // tag decides how first and second are cast.
        when (tag) {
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

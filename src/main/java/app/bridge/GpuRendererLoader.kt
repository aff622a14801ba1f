/*
 * Copies the stored "gpuRenderer" preference into the shared holder, or an empty string when it is
 * not set.
 */
package app.bridge

import app.bitrate.SessionPrefs
import reflect.holders.ObjectRef

class GpuRendererLoader(private val gpuRendererRef: ObjectRef<String>) : Function0<Unit> {

    override fun invoke() {
        SessionPrefs.getPrefs()
        gpuRendererRef.value = SessionPrefs.getStringPref("gpuRenderer", "")
    }
}

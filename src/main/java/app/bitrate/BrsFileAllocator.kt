/*
 * Creates the outbound sample file under the app's files directory and sizes it to maxSize times
 * 1024 bytes, so 512 gives 524288 bytes. It runs as an RxJava action and reports failure only by
 * clearing the shared success flag, never by throwing.
 */
package app.bitrate

import app.device.loge
import io.reactivex.rxjava3.functions.Action
import android.content.Context
import java.io.File
import java.io.RandomAccessFile

internal class BrsFileAllocator(
    private val context: Context, private val file: reflect.holders.ObjectRef<File?>,
    private val success: reflect.holders.BooleanRef, private val maxSize: Long
) : Action {

    override fun run() {
        try {
            val dir: File = File(context.filesDir, "brs_sampling/outbound")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            file.value = File(dir, "brsOutboundFile.txt")
            RandomAccessFile(file.value!!, "rws").use { raf ->
                raf.setLength(maxSize * 1024)
            }
        } catch (t: Throwable) {
            success.value = false
            loge(t)
        }
    }
}

/*
 * Copies a camera Image's YUV planes into an NV21 byte array: luma first, row by row, then the two
 * chroma planes interleaved as V,U pairs starting at uvOffset. uvOffset must be set before the
 * call, because copyYuvPlanes reads it but never updates it. Each plane is read within the image's
 * crop rectangle and follows that plane's row and pixel strides.
 */
package ai.syvevia.faceclient.utils

import android.content.Context
import android.graphics.Rect
import android.media.Image
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import java.nio.ByteBuffer

class YuvFrameConverter(context: Context) {
    val renderScript: RenderScript = RenderScript.create(context)
    val yuvToRgbScript: ScriptIntrinsicYuvToRGB = ScriptIntrinsicYuvToRGB.create(
        renderScript,
        Element.U8_4(renderScript)
    )

    var inputAllocation: Allocation? = null
    var outputAllocation: Allocation? = null
    var cachedBuffer: ByteBuffer? = null
    var uvOffset: Int = -1

    fun copyYuvPlanes(image: Image, nv21: ByteArray) {
        image.format
        val planes = image.planes
        val crop = image.cropRect

        for (i in planes.indices) {
            val plane = planes[i]

            // NV21: Y plane, then interleaved VU starting at uvOffset
            var channelOffset: Int
            val outputStride: Int
            // U goes one byte after V and both advance by 2, which gives NV21's VU interleaving;
            // planes past index 2 are ignored.
            when (i) {
                0 -> { channelOffset = 0; outputStride = 1 }
                1 -> { channelOffset = uvOffset + 1; outputStride = 2 }
                2 -> { channelOffset = uvOffset; outputStride = 2 }
                else -> continue
            }

            val buffer = plane.buffer
            val rowStride = plane.rowStride
            val pixelStride = plane.pixelStride
            // Chroma is sampled at half resolution, so a crop of 0,0,640,480 becomes 0,0,320,240
            // for planes 1 and 2.
            val bRect = if (i == 0) crop else Rect(
                crop.left / 2, crop.top / 2,
                crop.right / 2, crop.bottom / 2
            )
            val w = bRect.width()
            val h = bRect.height()
            val rowBuf = ByteArray(plane.rowStride)
            // Strided reads stop at the row's last needed sample rather than a full stride. For
            // example, w=320 and pixelStride=2 read 639 bytes and keep indices 0, 2, …, 638.
            val len = if (pixelStride == 1 && outputStride == 1) w else (w - 1) * pixelStride + 1

            for (row in 0 until h) {
                val p = row * rowStride + bRect.left * pixelStride
                buffer.position(bRect.top * rowStride + p)
                if (pixelStride == 1 && outputStride == 1) {
                    // Packed luma is copied in bulk; every other case takes every pixelStride-th
                    // byte from rowBuf.
                    buffer.get(nv21, channelOffset, len)
                    channelOffset += len
                } else {
                    buffer.get(rowBuf, 0, len)
                    for (col in 0 until w) {
                        nv21[channelOffset] = rowBuf[col * pixelStride]
                        channelOffset += outputStride
                    }
                }
            }
        }
    }
}

/*
 * Measures free bytes in the app's external files directory and flags low storage from that
 * figure.
 */
package co.belrabex.encoder.utils.extensions

import android.content.Context
import android.os.StatFs

fun Context.getFreeStorage(): Long? = runCatching {
    val freeSpace = getExternalFilesDir(null).run {
        val stat = StatFs(this?.path)
        stat.run {
            blockSizeLong * availableBlocksLong
        }
    }

    freeSpace
}.getOrElse {
    null
}

/**
 * Truncating division makes anything under 2 MiB low, and null means not low.
 */
internal fun Context.isLowStorage() =
    getFreeStorage()?.let { it / (1024 * 1024) <= 1 } ?: false

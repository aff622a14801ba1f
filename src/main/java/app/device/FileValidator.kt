package app.device

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import app.bitrate.SessionPrefs
import app.config.AnalyticsTracker
import java.io.File
import java.util.Locale

/** Checks on files the user picks or downloads: extension, size, content-provider path. */
object FileValidator {

// List of known content provider paths
val contentProviderPaths = arrayListOf("content://com.estrongs.files/")

val placeholderExtensions = listOf(
    "", "", "", "", "", "", "", "",
    "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
    "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
    "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
)

val imageExtensions = listOf(
    "jpg", "jpeg", "", "",
    "png", "bmp", "", "avif"
)

val documentExtensions = listOf(
    "pdf", "doc", "",
)

// Walks the '/'-separated path through the nested maps of the named config; yields an empty map if nothing is found
private fun configSection(configName: String, path: String): Map<*, *> {
    var node: Any? = AnalyticsTracker.getConfigMap(configName)
    for (key in path.split('/')) {
        if (node is Map<*, *>) {
            node = node[key]
        }
    }
    return node as? Map<*, *> ?: emptyMap<Any?, Any?>()
}

// Function to validate file extensions
fun isExtensionAllowed(extension: String): Boolean {
    val isEnabled = configSection("featureset", "extensionValidation")["isEnabled"] as? Number ?: 1
    if (!SessionPrefs.isEnabledForMode(isEnabled.toInt())) return true
    // Check for invalid extensions
    if (extension !in placeholderExtensions && (extension.length > (configSection("featureset", "extensionValidation")["maxLength"] as? Number ?: 5).toInt()
                || !extension.contains(Regex(configSection("featureset", "extensionValidation")["extensionRegex"] as? String ?: "")))
    ) return false
    return true
}

// Function to check if the file size is allowed
fun isFileSizeAllowed(size: Long, extension: String): Boolean {
    val sizeValidation = configSection("configs", "fileConfig/sizeValidation")
    val isEnabled = sizeValidation["isEnabled"] as? Number ?: 0
    val rolloutPercent = sizeValidation["rolloutPercent"] as? Number ?: 0
    if (!SessionPrefs.isUserInRolloutPercent(isEnabled.toInt(), rolloutPercent.toInt())) return true
    // A type whose own check is turned off falls through to the next check
    if (extension.lowercase(Locale.getDefault()) in imageExtensions && isSizeCheckEnabled("fileConfig/sizeValidation/img")) {
        return size <= maxFileSize("fileConfig/sizeValidation/img")
    }
    if (extension.lowercase(Locale.getDefault()) in documentExtensions && isSizeCheckEnabled("fileConfig/sizeValidation/docs")) {
        return size <= maxFileSize("fileConfig/sizeValidation/docs")
    }
    if (!isSizeCheckEnabled("fileConfig/sizeValidation/other")) return true
    return size <= maxFileSize("fileConfig/sizeValidation/other")
}

private fun isSizeCheckEnabled(path: String): Boolean =
    SessionPrefs.isEnabledForMode((configSection("configs", path)["isEnabled"] as? Number ?: 0).toInt())

private fun maxFileSize(path: String): Long =
    (configSection("configs", path)["maxFileSize"] as? Number ?: 204800).toLong()

fun getMimeType(context: Context, uri: Uri): String? {
    return if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
        context.contentResolver.getType(uri)
    } else {
        val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString()) ?: return null
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.getDefault()))
    }
}

// Function to check if the path starts with any content provider path
fun isInvalidPath(cpPath: String): Boolean {
    return contentProviderPaths.any { cpPath.startsWith(it) }
}

// Returns whether the file is larger than maxFileSize kilobytes; a limit of 0 always counts as exceeded, a missing file never does
fun isWithinSizeLimit(file: File, maxFileSize: Long): Boolean {
    if (maxFileSize == 0L) return true

    if (!file.exists()) return false

    return file.length() / 1024 > maxFileSize
}
}

/*
 * Scales a bitmap to configured bounds, rotates it by the source image's EXIF orientation,
 * JPEG-encodes it at quality 80 and writes it to a new file in the app's pictures directory.
 * Bounds come from the shared AnalyticsTracker config map, with fixed defaults when absent.
 * rotateBitmap recycles its input, so saveBitmap reassigns scaledBitmap to each result.
 */
package app.device

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Environment
import app.config.AnalyticsTracker
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.HashMap

object ImageUtils {
    @JvmStatic
    @Throws(IOException::class)
    fun saveBitmap(context: Context, bitmap: Bitmap, imageUri: Uri): File {
        val scale: Float
        var newHeight: Int
        var newWidth: Int
        val jpegOutput = ByteArrayOutputStream()
        // Walk the "media" path inside the "configs" entry
        var config: Any? = AnalyticsTracker.getConfigMap("configs")
        // Only the single key "media" is walked; if the configs entry is not a map, config keeps
        // that value and the cast below yields null, falling back to an empty map.
        for (key in "media".split('/')) {
            if (config is Map<*, *>) {
                config = config[key]
            }
        }
        var mediaConfig: Map<Any?, Any?>? = config as? Map<Any?, Any?>
        if (mediaConfig == null) {
            mediaConfig = emptyMap()
        }
        val cfg: HashMap<String, String> = HashMap()
        // Config values must be strings holding integers: a non-string fails the cast, and a
        // non-numeric string throws NumberFormatException from toInt() below.
        cfg["imageHeight"] = mediaConfig["imageHeight"] as String? ?: "1200"
        cfg["imageWidth"] = mediaConfig["imageWidth"] as String? ?: "1600"
        cfg["thumbHeight"] = mediaConfig["thumbHeight"] as String? ?: "200"
        cfg["thumbWidth"] = mediaConfig["thumbWidth"] as String? ?: "200"

        // Resize image
        newWidth = bitmap.width
        newHeight = bitmap.height
        // Aspect ratio width/height; a 3000x4000 portrait gives 0.75, so the default height 1200
        // yields width 900.
        scale = newWidth / newHeight.toFloat()
        newHeight = cfg["imageHeight"].toString().toInt()
        newWidth = (newHeight * scale).toInt()

        // If landscape orientation
        if (bitmap.width > bitmap.height) {
            // Landscape images are bounded by width instead: 4000x3000 gives scale 1.333, width
            // 1600 and height 1200; square images stay on the height branch.
            newWidth = cfg["imageWidth"].toString().toInt()
            newHeight = (newWidth / scale).toInt()
        }

        // Resizing
        val mirrorMatrix = Matrix()
        mirrorMatrix.preScale(-1f, 1f) // Horizontal mirror matrix, not applied
        var scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
        // Rotate a copy according to the EXIF orientation of the source image
        val fixRotationInput = context.contentResolver.openInputStream(imageUri)
        var exifInterface: ExifInterface? = null
        // Above API 23 EXIF is read from the content stream; older devices pass the URI's path,
        // which the constructor opens as a file path.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (fixRotationInput != null) {
                exifInterface = ExifInterface(fixRotationInput)
            }
        } else {
            // Used for Android 6.0 and older devices.
            if (imageUri.path != null) {
                exifInterface = ExifInterface(imageUri.path!!)
            }
        }
        // The stream only serves the EXIF read, so it is closed before rotating; orientations
        // other than 90, 180 and 270, including flipped ones, leave the bitmap as is.
        fixRotationInput?.close()
        if (exifInterface != null) {
            val orientation =
                exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 ->
                    scaledBitmap = rotateBitmap(scaledBitmap, 90)
                ExifInterface.ORIENTATION_ROTATE_180 ->
                    scaledBitmap = rotateBitmap(scaledBitmap, 180)
                ExifInterface.ORIENTATION_ROTATE_270 ->
                    scaledBitmap = rotateBitmap(scaledBitmap, 270)
            }
        }
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpegOutput)
        // Delete the earlier file with the same name from the pictures directory.
        try {
            var file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            if (file == null) file = context.filesDir
            val filepath = file!!.absolutePath
            // Deletes a file named after the URI's last path segment, so re-saving a file produced
            // here replaces it; failures are ignored.
            File("$filepath/" + imageUri.lastPathSegment).delete()
        } catch (e: Exception) {
        }

        // Create a media file name
        val imageFileName = "JPEG_" + Calendar.getInstance().timeInMillis + "_"
        var storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        if (storageDir == null) storageDir = context.filesDir
        // createTempFile adds a random part after the prefix, so saves within the same millisecond
        // get distinct names.
        val imageFile = File.createTempFile(imageFileName, ".jpg", storageDir)
        FileOutputStream(imageFile).use { fos -> fos.write(jpegOutput.toByteArray()) }
        scaledBitmap.recycle()
        return imageFile
    }

    @JvmStatic
    fun rotateBitmap(source: Bitmap, angle: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        val result =
            Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        source.recycle()
        return result
    }
}

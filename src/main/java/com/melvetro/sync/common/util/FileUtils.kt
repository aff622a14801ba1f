package com.melvetro.sync.common.util

import android.content.Context
import android.net.Uri

import androidx.annotation.Keep

import com.melvetro.sync.common.SyncUtils
import com.melvetro.sync.common.addon.AddOns
import com.melvetro.sync.common.log.Logger
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.stream.JsonWriter

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.OutputStreamWriter
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * File helpers for the sync output directory.
 *
 * This class handles the creation, writing, zipping and cleanup of the files
 * produced by the synchronization system.
 */
@Keep
object FileUtils {

    /**
     * IDENTITY keeps JSON keys exactly as the fields are named in the class.
     */
    private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create()
    private val jsonParser = JsonParser()

    /**
     * deviceId is added only when isDB is true. An existing "deviceId" key is overwritten.
     */
    fun addIdentifierProperties(jsonObject: JsonObject, deviceId: String, isDB: Boolean = true) {
        if (isDB) jsonObject.addProperty("deviceId", deviceId)
    }

    /**
     * Creates a temporary file in the specified sync directory.
     *
     * This method initializes the sync directory if it doesn't exist and creates
     * a temporary file with the given prefix. If initial data is provided, it's
     * written to the file using the internal write method.
     *
     * @param context Application context used to access the files directory
     * @param subDir Sub directory of the sync output directory
     * @param filePrefix Prefix for the temporary file name
     * @param initialData Optional JSON data to write immediately to the file
     * @return The created temporary [File] object
     * @see writeJsonToFile
     */
    fun createTempFile(
        context: Context,
        subDir: String,
        filePrefix: String,
        initialData: JsonArray? = null,
    ): File {
        val dir = File(context.filesDir, "sync_outputs/$subDir")
        if (!dir.exists()) dir.mkdirs()

        // Name is filePrefix, then random digits, then "temp". A prefix shorter than 3 characters
        // makes createTempFile throw IllegalArgumentException.
        val tempFile = File.createTempFile(filePrefix, "temp", dir)

        // With null or empty initialData the file stays zero-length.
        initialData?.let {
            writeJsonToFile(tempFile, it)
        }

        return tempFile
    }

    /**
     * Returns a file with the given name inside the specified sync directory,
     * creating the directory if it doesn't exist.
     *
     * @param context Application context used to access the files directory
     * @param directoryName Sub directory of the sync output directory
     * @param fileName Name of the file
     * @return The [File] object for the requested path
     */
    fun createFile(
        context: Context,
        directoryName: String,
        fileName: String
    ): File {
        val dir = File(context.filesDir, "sync_outputs/$directoryName")
        if (!dir.exists()) dir.mkdirs()
        // Only the path is built here. The file itself is not created on disk.
        return File(dir, fileName)
    }

    fun createJSONFile(
        context: Context,
        directoryName: String,
        fileName: String,
        data: Any?,
        deviceId: String,
        isDB: Boolean = true,
        mapInfo: Map<String, Any?>
    ): Uri? {
        return try {
            if (data is List<*>) {
                // An empty list returns null before any file or directory is made.
                if (data.isEmpty()) return null

                val tempFile = createFile(context, directoryName, fileName)

                FileOutputStream(tempFile).use { fileOutputStream ->
                    OutputStreamWriter(fileOutputStream).use { writer ->
                        val jsonWriter = JsonWriter(writer)
                        jsonWriter.beginArray()
                        // A failing item is logged and skipped, and the array is still closed, so
                        // the file stays valid JSON. Items that do not serialize to a JSON object
                        // fail at asJsonObject.
                        data.forEach { jsonObject ->
                            try {
                                // Add deviceId and serialize provided object as JSON
                                val json = jsonParser.parse(gson.toJson(jsonObject)).asJsonObject
                                // List items always get deviceId, because isDB keeps its default
                                // here.
                                addIdentifierProperties(json, deviceId)
                                gson.toJson(json, jsonWriter)
                            } catch (exception: Throwable) {
                                // Copies mapInfo so the caller's map is never changed. Messages
                                // are cut to 99 characters.
                                val eventLog = mapInfo.toMutableMap()
                                eventLog["label"] = "file_creation"
                                eventLog["category"] = "json_output_stream"
                                eventLog["result"] = "exception"
                                eventLog["errorMessage"] =
                                    exception.localizedMessage?.take(99).orEmpty()
                                AddOns.logEventToSyncSDK(context, eventLog)
                                SyncUtils.getSyncListener()?.onSyncException(exception)
                                Logger.logError(
                                    "createJSON Array",
                                    " - ${exception.localizedMessage}"
                                )
                            }
                        }
                        jsonWriter.endArray()
                        jsonWriter.flush()
                        jsonWriter.close()
                    }
                }
                // Returned even when some items were skipped.
                Uri.fromFile(tempFile)
            } else if (data != null) {
                val tempFile = createFile(context, directoryName, fileName)
                try {
                    // The value must serialize to a JSON object. A primitive or string throws here
                    // and the method returns null.
                    val json = JsonParser.parseString(gson.toJson(data)).asJsonObject
                    addIdentifierProperties(json, deviceId, isDB)
                    val jsonString = gson.toJson(json)
                    FileWriter(tempFile).use { writer ->
                        writer.write(jsonString)
                        writer.flush()
                    }
                    Uri.fromFile(tempFile)
                } catch (exception: Throwable) {
                    val eventLog = mapInfo.toMutableMap()
                    eventLog["label"] = "file_creation"
                    eventLog["category"] = "json_file_writer"
                    eventLog["result"] = "exception"
                    eventLog["errorMessage"] = exception.localizedMessage?.take(99).orEmpty()
                    AddOns.logEventToSyncSDK(context, eventLog)
                    SyncUtils.getSyncListener()?.onSyncException(exception)
                    Logger.logError("createJSON Object", " - ${exception.localizedMessage}")
                    null
                }
            } else {
                // Null data creates no file.
                null
            }
        } catch (exception: Throwable) {
            // Reached when the file or streams cannot be opened, for example because the directory
            // could not be created.
            val eventLog = mapInfo.toMutableMap()
            eventLog["label"] = "file_creation"
            eventLog["category"] = "file_json"
            eventLog["result"] = "exception"
            eventLog["errorMessage"] = exception.localizedMessage?.take(99).orEmpty()
            AddOns.logEventToSyncSDK(context, eventLog)
            SyncUtils.getSyncListener(context)?.onSyncException(exception)
            Logger.logError("createJSONFile", " - ${exception.localizedMessage}")
            null
        }
    }

    /**
     * Deletes an entire sync directory and all its contents.
     *
     * This method performs a recursive deletion of the specified directory
     * and all files contained within it.
     *
     * @param context Application context used to access the files directory
     * @param directoryName Name of the directory to delete
     * @return true if the directory was successfully deleted, false otherwise
     */
    fun deleteDirectory(context: Context, directoryName: String): Boolean {
        // Returns true if the directory is already missing. Returns false if anything inside could
        // not be removed.
        return File(context.filesDir, "sync_outputs/$directoryName").deleteRecursively()
    }

    /**
     * Deletes a file at the specified path.
     *
     * This method safely deletes a file from disk, first checking if the path
     * is valid and the file exists before attempting deletion.
     *
     * @param filepath Path or file URI of the file to delete
     */
    fun deleteFile(filepath: String) {
        // Takes a plain path or a file URI. For "/a/b.json", Uri.parse gives the path "/a/b.json"
        // unchanged.
        if(filepath.isBlank()) return
        val fileUri = Uri.parse(filepath)
        fileUri?.path?.let { filePath->
            val file = File(filePath)
            if (file.exists()) {
                val deleted = file.absoluteFile.delete()
                Logger.logDebug("WorkerUtils", "File Deleted: $deleted")
            }
        }
    }

    /**
     * Writes a JSON string to a file in the specified sync directory.
     *
     * This method safely writes the JSON string to a file, ensuring proper
     * resource cleanup through the use of Kotlin's `use` extension function.
     *
     * @param context Application context used to access the files directory
     * @param jsonString JSON string to write to the file
     * @param directoryName Sub directory of the sync output directory
     * @param fileName Name of the target file
     * @return The [Uri] of the target file, or null if the JSON string is blank or the write fails
     */
    fun writeJsonToFile(context: Context, jsonString: String, directoryName: String, fileName: String): Uri? {
        // A blank string returns null and touches neither the directory nor the file.
        if(jsonString.isBlank()) return null
        val dir = File(context.filesDir, "sync_outputs/$directoryName")
        if (!dir.exists()) dir.mkdirs()
        val targetFile = File(dir, fileName)
        try {
            FileWriter(targetFile).use { writer ->
                writer.write(jsonString)
                writer.flush() // Ensure all content is written to the file
            }
        } catch (exception: Exception) {
            Logger.logStackTrace(exception)
            return null
        }
        // Reached only when the write succeeded.
        return Uri.fromFile(targetFile)
    }

    /**
     * Internal method to write JSON data to a file.
     *
     * This private method handles the actual writing of JSON data to a file
     * using a JsonWriter, and ensures proper resource cleanup through
     * Kotlin's `use` extension function.
     *
     * @param file Target file where the JSON will be written
     * @param jsonData JSON data to write to the file
     */
    private fun writeJsonToFile(file: File, jsonData: JsonArray?) {
        try {
            jsonData?.let { jsonArray ->
                if (jsonArray.size() > 0) {
                    FileOutputStream(file).use { fileOutputStream ->
                        OutputStreamWriter(fileOutputStream).use { writer ->
                            val jsonWriter = JsonWriter(writer)
                            jsonWriter.beginArray() // Start the array
                            val size = jsonArray.size()
                            for (i in 0 until size) {
                                try {
                                    // Non-object elements throw here and are left out of the
                                    // output array.
                                    val jsonObject = jsonArray[i].asJsonObject
                                    // Serialize JSON object to the stream
                                    gson.toJson(jsonObject, jsonWriter)
                                } catch (exception: Throwable) {
                                    Logger.logError("writeJsonToFile", "Write Error - ${exception.localizedMessage}")
                                }
                            }
                            jsonWriter.endArray() // End the array
                            jsonWriter.flush()
                            jsonWriter.close()
                        }
                    }
                }
            }
        } catch (exception: Throwable) {
            Logger.logError("writeJsonToFile", "$file - ${exception.localizedMessage}")
        }
    }

    /**
     * Removes the whole sync_outputs root with every subdirectory. Failures are ignored.
     */
    fun deleteDirectory(context: Context) {
        try {
            File(context.filesDir, "sync_outputs").deleteRecursively()
        } catch (exception: Throwable) { }
    }

    /**
     * Creates a ZIP file from a collection of input files.
     *
     * @param files List of file URIs to be zipped
     * @param directoryName Sub directory of the sync output directory
     * @param fileName Target zip file name
     * @param mapInfo Properties added to the event logged on failure
     * @return The [Uri] of the zip file, or null if the zip cannot be written
     */
    fun createZipFile(context: Context, files: List<Uri?>, directoryName: String, fileName: String, mapInfo: Map<String, Any?>): Uri? {
        // The parent directory is not created here. If it is missing, FileOutputStream throws and
        // the failure is logged below.
        val zipFile = File(File(context.filesDir, "sync_outputs/$directoryName"), fileName)
        try {
            ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile))).use { zipOut ->
                files.forEach { uri ->
                    val filePath = uri?.path
                    // Null URIs and URIs without a path are skipped silently.
                    if (filePath != null) {
                        BufferedInputStream(FileInputStream(filePath)).use { input ->
                            val zipEntry = ZipEntry(filePath.substring(filePath.indexOf("/")))
                            // putNextEntry closes the previous entry, and use closes the last one.
                            zipOut.putNextEntry(zipEntry)
                            // Copies with an 80,000-byte buffer.
                            input.copyTo(zipOut, 8000 * 10)
                        }
                    }
                }

            }
        } catch (exception: Exception) {
            val eventLog = mapInfo.toMutableMap()
            eventLog["label"] = "zip_creation"
            eventLog["category"] = "create_zip_file"
            eventLog["result"] = "exception"
            eventLog["errorMessage"] = exception.localizedMessage?.take(99).orEmpty()
            AddOns.logEventToSyncSDK(context, eventLog)
            SyncUtils.getSyncListener()?.onSyncException(exception)
            Logger.logStackTrace(exception)
            return null
        }
        return Uri.fromFile(zipFile)
    }

    fun deleteDBFile(context: Context, dbName: String){
        try {
            val file = context.getDatabasePath(dbName)
            // The -shm and -wal files are removed only when the main database file exists.
            if (file.exists()) {
                // Delete results are not checked.
                file.delete()
                val fileShm = context.getDatabasePath(dbName + "-shm")
                if (fileShm.exists()) {
                    fileShm.delete()
                }
                val fileWal = context.getDatabasePath(dbName + "-wal")
                if (fileWal.exists()) {
                    fileWal.delete()
                }
                Logger.logInfo("Sync ", "DB - $dbName Deleted")
            }
        }catch (ex : Exception){
            // Deletion failures are ignored.
        }
    }
}

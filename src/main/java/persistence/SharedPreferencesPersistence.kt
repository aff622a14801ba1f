/*
 * Stores documents in SharedPreferences as JSON strings, one entry per document, plus a shared
 * configVersion long. Each key joins document name, type name and collection path with dots.
 * mergeDocuments serializes each document with Gson, using the type from typeName and typeFor. The
 * collections getter reverses this: it splits each key and parses its JSON back into a
 * collection-to-document map. The lookup methods and setCollections do nothing and return null or
 * false, so reads go through collections. Until preferences is assigned, writes do nothing and
 * collections is empty.
 */
package persistence

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import app.document.DocumentSnapshot

/**
 * Represents value persistence stored in [SharedPreferences].
 */
class SharedPreferencesPersistence : Persistence() {

    var preferences : SharedPreferences? = null
    /**
     * Created by whichever method first needs it, then reused.
     */
    var gson: Gson? = null

    class MapTypeToken: TypeToken<Map<String, Any?>>()

    override fun getCollection(collectionPath: String): DocumentSnapshot? {
        return null
    }

    /**
     * Rebuilds collections from keys stored as "document.type.collection".
     */
    override val collections: Map<String, Any>
        get() {
            val result = LinkedHashMap<String, Any>()
            val all = preferences?.all ?: LinkedHashMap<String, Any?>()
            try {
                for ((key, value) in all) {
                    val parts = key.split(".")
                    // Only keys with exactly three dot-separated parts are read, so configVersion
                    // and any name or path containing a dot are skipped. For example
                    // "settings.map.app" gives document "settings", type "map" and collection
                    // "app".
                    if (parts.size == 3) {
                        val documentName = parts[0]
                        val valueTypeName = parts[1]
                        val collectionPath = parts[2]
                        val document: Map<String, Any?>? = try {
                            if (valueTypeName == "map") {
                                GsonBuilder().create().fromJson(value.toString(), MapTypeToken().type)
                            } else {
                                if (gson == null) {
                                    gson = GsonBuilder().create()
                                }
                                gson?.fromJson<Map<String, Any?>>(value.toString(), typeFor(valueTypeName))
                            }
                        } catch (ignored: Throwable) {
                            // A value that fails to parse is still recorded, as a null document
                            // under its name.
                            null
                        }
                        // Documents for the same collection gather in one LinkedHashMap, created
                        // the first time that collection path is seen.
                        val collection = result[collectionPath] as Map<*, *>? ?: LinkedHashMap<String, Any?>()
                        if (collection is MutableMap<*, *>) {
                            (collection as MutableMap<String, Any?>)[documentName] = document
                        }
                        result[collectionPath] = collection
                    }
                }
            } catch (ignored: Throwable) {
            }
            return result
        }

    override fun getDocument(collectionPath: String, documentName: String): DocumentSnapshot? {
        return null
    }

    override fun hasCollection(collectionPath: String): Boolean {
        return false
    }

    override fun getField(collectionPath: String, documentName: String, key: String): DocumentSnapshot? {
        return null
    }

    override fun setCollections(collections: Map<String, Any>) {

    }

    override fun mergeDocuments(collectionPath: String, documents: Map<String, Any>) {
        val configVersionName = "configVersion"
        var configVersion = 0L
        // The version is read from metadata.configVersion when a metadata document is present; any
        // other shape leaves it at 0.
        if (documents.containsKey("metadata")) {
            try {
                configVersion = ((documents["metadata"] as? Map<*, *> ?: emptyMap<String, Any>())[
                       configVersionName] as? Number ?: 0L).toLong()
            } catch (ignored: Throwable) {
            }
            // Skip when the stored config version is already the same or newer.
            try {
                val oldConfigVersion = preferences?.getLong(configVersionName, 0L) ?: 0L
                // Example: with 5 stored, an incoming 5 or 4 returns without writing anything. An
                // incoming 6, or a missing stored or incoming version, goes on to write.
                if (oldConfigVersion != 0L && configVersion > 0L && configVersion <= oldConfigVersion) {
                    return
                }
            } catch (ignored: Throwable) {
            }
        }
        val editor = preferences?.edit()
        editor?.apply {
            for ((key, value) in documents) {
                // A document that fails to serialize is skipped, and the rest are still written.
                try {
                    val valueJson: String?
                    val valueTypeName = typeName(value)
                    if (gson == null) {
                        gson = GsonBuilder().create()
                    }
                    valueJson = gson?.toJson(value, typeFor(valueTypeName))
                    // Matches the format the collections getter splits apart, e.g. key "settings"
                    // holding a map in collection "app" becomes "settings.map.app".
                    putString("$key.$valueTypeName.$collectionPath", valueJson)
                } catch (ignored: Throwable) {
                }
            }
            // Only a positive version replaces the stored one, so merges without metadata keep the
            // previous version.
            if (configVersion > 0L) {
                putLong(configVersionName, configVersion)
            }
            // Editor.apply updates the in-memory preferences at once and writes to disk in the
            // background.
            apply()
        }
    }
}

package persistence

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import app.document.DocumentSnapshot

/**
 * Represents value persistence functions.
 */
abstract class Persistence {

    companion object {
        /**
         * Gets a type name from the value.
         */
        fun typeName(config: Any): String {
            // Unlisted types such as Float or Short give an empty name, which typeFor maps to
            // Any?. Int and Long get separate names, so each keeps its own type when the name is
            // turned back into a type.
            return when (config) {
                is Map<*, *> -> "map"
                is List<*> -> "array"
                is String -> "string"
                is Int -> "integer"
                is Long -> "long"
                is Double -> "double"
                is Boolean -> "boolean"
                else -> ""
            }
        }

        /**
         * Gets a type from the type name.
         */
        fun typeFor(type: String): Type {
            // This is the inverse of typeName. Any unknown name, including the empty one, falls
            // back to Any?. The "array" and "map" names resolve to wildcard types, so element
            // types are not kept.
            return when (type) {
                "integer" -> object : TypeToken<Int>() {}.type
                "array" -> object : TypeToken<List<*>>() {}.type
                "map" -> object : TypeToken<Map<*, *>>() {}.type
                "string" -> object : TypeToken<String>() {}.type
                "double" -> object : TypeToken<Double>() {}.type
                "long" -> object : TypeToken<Long>() {}.type
                "boolean" -> object : TypeToken<Boolean>() {}.type
                else -> object : TypeToken<Any?>() {}.type
            }
        }
    }

    /**
     * Gets all collections stored in this persistence.
     */
    abstract val collections: Map<String, Any>

    /**
     * Gets a collection snapshot by path.
     */
    abstract fun getCollection(collectionPath: String): DocumentSnapshot?

    /**
     * Gets a document snapshot by collection path and document name.
     */
    abstract fun getDocument(collectionPath: String, documentName: String): DocumentSnapshot?

    /**
     * Gets a flag indicating whether the persistence has a collection.
     */
    abstract fun hasCollection(collectionPath: String): Boolean

    /**
     * Gets field snapshot from document.
     */
    abstract fun getField(collectionPath: String, documentName: String, key: String): DocumentSnapshot?

    /**
     * Sets all collections in this persistence.
     */
    abstract fun setCollections(collections: Map<String, Any>)

    /**
     * Merges child documents in a collection in this persistence.
     */
    abstract fun mergeDocuments(collectionPath: String, documents: Map<String, Any>)
}

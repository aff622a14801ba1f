/*
 * Keeps collections in one in-memory hash map keyed by collection path, where a collection may be
 * a map of documents and each document a map of fields. Lookups walk that nesting one level per
 * path segment and wrap the value found in a DocumentSnapshot whose type comes from typeName and
 * whose path joins the segments with slashes. A missing level or a level that is not a map yields
 * null. setCollections and mergeDocuments are the only methods here that write, and both add to
 * the existing map rather than replace it.
 */
package persistence

import android.util.Log
import com.caltevex.android.BuildConfig
import app.document.DocumentSnapshot

/**
 * Represents in-memory value persistence.
 */
class MemoryPersistence : Persistence() {

    /**
     * Declared as Map but created as a HashMap, which the two writers cast back to in order to
     * change it.
     */
    override val collections: Map<String, Any> = hashMapOf()

    override fun getCollection(collectionPath: String): DocumentSnapshot? {
        val collection = collections[collectionPath] ?: return null
        return DocumentSnapshot(collectionPath, collection, typeName(collection), collectionPath)
    }

    override fun getDocument(collectionPath: String, documentName: String): DocumentSnapshot? {
        val collection = collections[collectionPath] ?: return null
        if (collection is Map<*, *>) {
            val document = collection[documentName] ?: return null
            return DocumentSnapshot(
                documentName, document, typeName(document), "$collectionPath/$documentName"
            )
        }
        return null
    }

    override fun hasCollection(collectionPath: String): Boolean {
        return collections.isNotEmpty() && collections.containsKey(collectionPath)
    }

    override fun getField(collectionPath: String, documentName: String, key: String): DocumentSnapshot? {
        val collection = collections[collectionPath] ?: return null
        if (collection is Map<*, *>) {
            val document = collection[documentName] ?: return null
            if (document is Map<*, *>) {
                val value = document[key] ?: return null
                return DocumentSnapshot(
                    key, value, typeName(value), "$collectionPath/$documentName/$key"
                )
            }
        }
        return null
    }

    override fun setCollections(collections: Map<String, Any>) {
        if (BuildConfig.DEBUG) {
            Log.i("MemoryPersistence", "setCollections: $collections")
        }
        (this.collections as HashMap<String, Any>).putAll(collections)
    }

    override fun mergeDocuments(collectionPath: String, documents: Map<String, Any>) {
        try {
            // A missing collection starts as a new mutable map. An existing collection that is not
            // a MutableMap is left as it is, and the incoming documents are dropped.
            val collection = collections[collectionPath] ?: hashMapOf<String, Any?>()
            if (collection is MutableMap<*, *>) {
                (collection as MutableMap<String, Any?>).putAll(documents)
                (collections as MutableMap)[collectionPath] = collection
            }
        } catch (ignored: Throwable) {
        }
    }
}

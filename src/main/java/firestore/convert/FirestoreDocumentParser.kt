/*
 * Converts Firestore REST JSON, where each field value is wrapped in an object keyed by its type,
 * into plain Gson objects that map field names to values. parseDocuments parses the text and
 * chooses between a response with a documents array and a single document, passing each one to
 * decodeFields. decodeFields walks the fields object and calls putTypedValue for each field.
 * putTypedValue recurses back into decodeFields for maps and uses addArrayValue for array entries.
 * Errors are swallowed at every level, so malformed input yields an empty or partly filled object
 * rather than an exception.
 */
package firestore.convert

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import kotlin.text.split

object FirestoreDocumentParser {

    /**
     * Each field such as "n": {"integerValue": "5"} has its first key taken as the type, so result
     * gets n = 5. The object is attached to parent under key only when both are given and at least
     * one field was read. Map decoding passes null for both and uses the returned object instead.
     */
    fun decodeFields(key: String?, doc: JsonObject, parent: JsonObject?): JsonObject {
        val result = JsonObject()
        try {
            val fieldsObj = doc["fields"]?.asJsonObject

            if (fieldsObj != null) {
                if (fieldsObj.size() > 0) {
                    for (fieldName in fieldsObj.keySet()) {
                        val fieldValue = fieldsObj[fieldName].asJsonObject
                        val valueType = fieldValue.keySet().first()
                        val value = fieldValue[valueType]
                        putTypedValue(fieldName, valueType, value, result)
                    }

                    if (!key.isNullOrEmpty() && parent != null)
                        parent.add(key, result)
                }
            }

        } catch (e: Exception) {
        }
        // After an exception, fields decoded before it stay in result, but parent is not given the
        // object.
        return result
    }

    /**
     * Null, empty or non-object JSON text gives an empty object.
     */
    fun parseDocuments(json: String?): JsonObject {
        val result = JsonObject()
        if (json.isNullOrEmpty()) {
            return result
        }

        val root: JsonObject
        try {
            root = JsonParser.parseString(json).asJsonObject
        } catch (e: Exception) {
            return result
        }

        try {
            if (root.has("documents")) {
                // A documents member that is not an array throws here, and the catch below keeps
                // only what was added before.
                val documents = root["documents"] as JsonArray?
                if (documents != null) {
                    if (documents.size() > 0) {
                        for (i in 0 until documents.size()) {
                            val document = documents[i].asJsonObject
                            val name = document["name"].asString
                            // The key is the text after the last slash, so "a/b/c" gives "c".
                            // Documents that share it replace one another, and the last one is
                            // kept.
                            decodeFields(name.split("/").last(), document, result)
                        }
                    }
                }
            } else {
                // A single document is keyed by the text before the first slash, so "a/b/c" gives
                // "a".
                val name = root["name"].asString
                decodeFields(name.split("/").first(), root, result)
            }
        } catch (e: Exception) {
        }

        return result
    }

    /**
     * Every branch returns at once. Unlisted types are stored as the JSON text of their value, so
     * a nullValue becomes the string "null".
     */
    fun putTypedValue(key: String, type: String, value: JsonElement, target: JsonObject) {
        when (type) {
            "mapValue" -> {
                val mapObj = value.asJsonObject
                val decoded = decodeFields(null, mapObj, null).asJsonObject
                target.add(key, decoded)
                return
            }
            "integerValue" -> {
                target.addProperty(key, value.asNumber)
                return
            }
            "doubleValue" -> {
                target.addProperty(key, value.asDouble)
                return
            }
            "booleanValue" -> {
                target.addProperty(key, value.asBoolean)
                return
            }
            "stringValue" -> {
                target.addProperty(key, value.asString)
                return
            }
            "arrayValue" -> {
                // {"values":[{"stringValue":"a"},{"integerValue":"2"}]} gives ["a",2]. Without
                // values the array is empty, and a failure partway keeps the earlier elements;
                // either way the array is still added.
                val arrayObj = value.asJsonObject
                val arr = JsonArray()
                try {
                    if (arrayObj.has("values")) {
                        val values = arrayObj["values"].asJsonArray
                        if (values.size() > 0) {
                            for (i in 0 until values.size()) {
                                val entry = values[i].asJsonObject
                                // Each key of the entry is tried as a type, so an entry holding
                                // two typed keys adds two elements.
                                for (entryKey in entry.keySet()) {
                                    addArrayValue(entryKey, entry, arr)
                                }
                            }
                        }
                    }
                } catch (e: Throwable) {
                }
                target.add(key, arr)
                return
            }
            else -> {
                target.addProperty(key, value.toString())
                return
            }
        }
    }

    /**
     * Types other than the five listed, including nested arrayValue, add nothing, so the result
     * can be shorter than the source array.
     */
    fun addArrayValue(type: String, wrapper: JsonObject, array: JsonArray) {
        when (type) {
            "mapValue" -> {
                // Maps inside arrays are decoded with no parent and appended directly.
                val mapObj = wrapper["mapValue"].asJsonObject
                val decoded = decodeFields(null, mapObj, null).asJsonObject
                array.add(decoded)
            }
            "integerValue" -> {
                array.add(wrapper["integerValue"].asNumber)
            }
            "doubleValue" -> {
                array.add(wrapper["doubleValue"].asDouble)
            }
            "booleanValue" -> {
                array.add(wrapper["booleanValue"].asBoolean)
            }
            "stringValue" -> {
                array.add(wrapper["stringValue"].asString)
            }
        }
    }
}

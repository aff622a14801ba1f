/*
 * Converts JSON text and URL query strings into Bundles, JSONObjects or ordered maps; each method
 * is standalone and keeps no state. Parsing is plain string splitting with no URL decoding.
 */
package app.device

import android.os.Bundle
import android.text.TextUtils
import app.bitrate.SessionPrefs
import org.json.JSONObject

internal object QueryParser {
    @JvmStatic
    fun jsonToBundle(data: String): Bundle? {
        if (TextUtils.isEmpty(data)) {
            return null
        }

        val bundle = Bundle()
        try {
            val jsonObject = JSONObject(data)
            val iterator = jsonObject.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                when (val value = jsonObject[key]) {
                    is String -> {
                        bundle.putString(key, value)
                    }
                    is Int -> {
                        bundle.putInt(key, value)
                    }
                    is Double -> {
                        bundle.putDouble(key, value)
                    }
                    else -> {
                        // Values of other types are skipped
                        SessionPrefs.getUserId()
                    }
                }
            }
        } catch (t: Exception) {
            t.getLocalizedMessage()
            SessionPrefs.getUserId()
            return null
        }
        return if (bundle.isEmpty) null else bundle
    }

    @JvmStatic
    fun queryToBundle(query: String): Bundle {
        val queryStrings = query
            .replace("?", "")
            .split("&")
        val mappedKeyValue = Bundle()
        for (queryString in queryStrings) {
            val keyValue = queryString
                .split("=")
            if (keyValue.size == 2) {
                mappedKeyValue.putString(keyValue[0], keyValue[1])
            }
        }
        return mappedKeyValue
    }

    @JvmStatic
    fun queryToJson(query: String): JSONObject {
        try {
            val queryStrings = query.split("&")
            val mappedKeyValue = JSONObject()
            for (queryString in queryStrings) {
                // since URL can have '=' character so we only split on first occurrence of '='
                val keyValueList = queryString.split("=", limit = 2)
                val key: String = keyValueList.get(0)
                var value: String = keyValueList.get(1)
                if (value.contains("https", false)) {
                    val subValue = value.substring(value.indexOf("?") + 1)
                    val innerKeyValueList = subValue.split("=", limit = 2)
                    mappedKeyValue.put(innerKeyValueList.get(0), innerKeyValueList.get(1))
                } else {
                    mappedKeyValue.put(key, value)
                }
            }
            return mappedKeyValue
        } catch (t: Throwable) {
            return JSONObject()
        }
    }

    @JvmStatic
    fun queryToMap(query: String): LinkedHashMap<String?, String?> {
        val queryStrings = query.replace("?", "")
            .split("&")
        val mappedKeyValue: LinkedHashMap<String?, String?> = LinkedHashMap()
        for (queryString in queryStrings) {
            val keyValue = queryString
                .split("=")
            if (keyValue.size == 2) {
                mappedKeyValue.put(keyValue[0], keyValue[1])
            }
        }
        return mappedKeyValue
    }
}

/*
 * Flattens WebView URLs into an insertion-ordered string map for analytics. The current page URL
 * adds "path…" and "bqp_…" keys, and the request URL adds "requestURL…" and "rqp_…" keys. These
 * maps are merged so that a later key overwrites an earlier one. Parsing errors are swallowed, and
 * whatever was collected so far is returned.
 */
package webclient

import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView

/**
 * Helpers to extract query params and path segments from WebView URLs for
 * analytics params.
 */
object WebUrlParams {

    /**
     * For "h/p?x-y=1&z=&w&a=b=c" with prefix "bqp", the result is bqp_x_y="1" and bqp_z="". "w"
     * and "a=b=c" are skipped because they don't split into exactly two parts. Values are capped
     * at 99 characters, and a repeated key keeps its last value.
     */
    fun parseQuery(url: String, prefix: String): LinkedHashMap<String, String> {
        val params = LinkedHashMap<String, String>()
        try {
            if (!url.contains("?")) return params
            val query = url.substringAfter("?")
            if (query.isBlank()) return params
            query.split("&").forEach { part ->
                val kv = part.split("=")
                if (kv.size == 2) {
                    val key = "${prefix}_" + kv[0].replace(Regex("[^A-Za-z0-9_]"), "_")
                    params[key] = kv[1].take(99)
                }
            }
        } catch (e: Throwable) {
            // swallow
        }
        return params
    }

    fun collectRequestParams(view: WebView?, request: WebResourceRequest?): LinkedHashMap<String, String> {
        val params = LinkedHashMap<String, String>()
        try {
            val baseUrl = view?.url
            if (!baseUrl.isNullOrBlank()) {
                params += splitPathSegments(baseUrl.substringBefore("?"), "path")
                params += parseQuery(baseUrl, "bqp")
            }
            // Request params are added only on API 21 and above, and after the page params, so
            // they win any key clash.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val requestUrl = request?.url?.toString()
                if (!requestUrl.isNullOrBlank()) {
                    params += splitPathSegments(requestUrl.substringBefore("?"), "requestURL")
                    params += parseQuery(requestUrl, "rqp")
                }
            }
        } catch (e: Throwable) {
            // swallow
        }
        return params
    }

    fun splitPathSegments(path: String, prefix: String): Map<String, String> {
        if (path.isBlank()) return emptyMap()
        val segments = LinkedHashMap<String, String>()
        try {
            path.split("/").forEachIndexed { index, item ->
                if (index > 2) return@forEachIndexed
                val key = if (index == 0) prefix else "$prefix$index"
                segments[key] = item
            }
        } catch (e: Throwable) {
            // swallow
        }
        return segments
    }
}

/*
 * Gson type token that keeps the generic LinkedHashMap<String, Any> type at runtime.
 */
package com.caltevex.android.webview

import com.google.gson.reflect.TypeToken

class StringObjectMapType : TypeToken<LinkedHashMap<String, Any>>()

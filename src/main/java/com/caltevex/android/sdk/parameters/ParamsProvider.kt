/*
 * Reads values from a native library. The library loads when the singleton is first built.
 * getParam takes the byte-array parts from the native getParams, reverses them, joins them as
 * UTF-8 and Base64-decodes the result. Any failure is logged and gives an empty string.
 */
package com.caltevex.android.sdk.parameters

import android.util.Base64
import android.util.Log

class ParamsProvider {

    init {
        try {
            // A failed load is only logged, so later getParam calls throw inside their try and
            // return empty.
            System.loadLibrary("params")
        } catch (t: Throwable) {
            Log.e(this::class.java.simpleName, "loading c++ fails$t")
        }
    }

    private external fun getParams(id: Int, includePackageName: Boolean): Array<Any>?

    fun getParam(id: Int): String {
        var param = ""
        try {
            val rawResult = getParams(id, true)
            // The native parts come in reverse order
            val decodedValues = rawResult?.toList()?.reversed()?.map {
                when (it) {
                    is ByteArray -> it.toString(Charsets.UTF_8)
                    else -> ""
                }
            }
            val toBeDecodedString = decodedValues?.joinToString("")
            param = String(Base64.decode(toBeDecodedString ?: "", Base64.NO_WRAP))
        } catch (t: Throwable) {
            Log.e("ParamsProvider", "we crashed in native$t")
        }
        return param
    }

    companion object {

        @Volatile
        private var instance: ParamsProvider? = null

        /**
         * ensures singleton instance of our class for the entire app.
         */
        fun getInstance(): ParamsProvider {
            // Locking on the companion means at most one instance is created, even with concurrent
            // first callers.
            return synchronized(this) {
                if (instance == null) {
                    instance = ParamsProvider()
                }
                instance as ParamsProvider
            }
        }
    }
}

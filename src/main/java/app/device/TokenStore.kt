/*
 * Reads a stored token and its expiry from preferences, which callers must assign first; while
 * preferences is null the reads give an empty string and zero. Only getToken swallows exceptions.
 */
package app.device

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder

object TokenStore {
    var preferences: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    val gson: Gson = GsonBuilder().create()
    const val TOKEN_KEY: String = "TOKEN"
    const val TOKEN_EXPIRY_KEY: String = "TOKEN_EXPIRY"

    fun getToken(): String {
        return try {
            preferences?.getString(TOKEN_KEY, "") ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    fun getTokenExpiry(): Long {
        return preferences?.getLong(TOKEN_EXPIRY_KEY, 0L) ?: 0L
    }
}

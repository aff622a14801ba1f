/*
 * Wraps one private SharedPreferences file holding a storage type, a custom-auth flag and the last
 * network response code, message and URL. initialize must run first. Until it sets PREFS, setters
 * have no effect and getters return their defaults: null, false or empty strings. Writes use
 * apply, so they are committed in the background.
 */
package com.melvetro.sync.common.data.pref

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.Keep

@Keep
object NetworkPreferences {

    private const val PREF_NAME = "sync-framework-pref"
    private const val PREF_STORAGE_TYPE = "pref_storage_type"
    private const val PREF_IS_CUSTOM_AUTH = "pref_is_custom_auth"
    const val PREF_NETWORK_CODE = "pref_network_code"
    const val PREF_NETWORK_RESPONSE = "pref_network_msg"
    const val PREF_NETWORK_URL = "pref_network_url"

    /**
     * Volatile so that a value set under the lock in initialize is visible to the readers, which
     * take no lock.
     */
    @Volatile
    private var PREFS: SharedPreferences? = null

    @Synchronized
    fun initialize(context: Context): SharedPreferences {
        // Later calls keep the first instance and do not use the new context.
        if (null == PREFS) {
            PREFS = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        }
        return PREFS as SharedPreferences
    }

    fun clearData() {
        PREFS?.edit()?.clear()?.apply()
    }

    fun setStorageType(storageType: String) {
        PREFS?.edit()?.apply {
            putString(PREF_STORAGE_TYPE, storageType)
            apply()
        }
    }

    fun getStorageType(): String? = PREFS?.getString(PREF_STORAGE_TYPE, null)

    fun setIsCustomAuth(isCustomAuth: Boolean) {
        PREFS?.edit()?.apply {
            putBoolean(PREF_IS_CUSTOM_AUTH, isCustomAuth)
            apply()
        }
    }

    fun getIsCustomAuth(): Boolean {
        PREFS?.let {
            return it.getBoolean(PREF_IS_CUSTOM_AUTH, false)
        }
        return false
    }

    /**
     * Always holds all three keys. A missing value, or a store that was never initialized, gives
     * an empty string for that key.
     */
    fun getNetworkResponse(): Map<String, String?> {
        return mutableMapOf<String, String>().apply {
            put(PREF_NETWORK_CODE, PREFS?.getString(PREF_NETWORK_CODE, "") ?: "")
            put(PREF_NETWORK_RESPONSE, PREFS?.getString(PREF_NETWORK_RESPONSE, "") ?: "")
            put(PREF_NETWORK_URL, PREFS?.getString(PREF_NETWORK_URL, "") ?: "")
        }
    }

    fun setNetworkResponse(code: String, msg: String, url: String) {
        PREFS?.edit()?.apply {
            putString(PREF_NETWORK_CODE, code)
            putString(PREF_NETWORK_RESPONSE, msg)
            putString(PREF_NETWORK_URL, url)
            apply()
        }
    }

    /**
     * Removes only the three network keys, whereas clearData empties the whole file.
     */
    fun cleanNetworkResponse() {
        PREFS?.edit()?.apply {
            remove(PREF_NETWORK_CODE)
            remove(PREF_NETWORK_RESPONSE)
            remove(PREF_NETWORK_URL)
            apply()
        }
    }
}

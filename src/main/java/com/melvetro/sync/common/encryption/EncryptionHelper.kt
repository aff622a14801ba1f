/*
 * Encrypts and decrypts files with FileCrypto, using a key from a provider chosen by API level.
 * encrypt reuses the stored key or generates a new one; decrypt only retrieves a key and returns
 * null without one. Any exception in either call gives null. initialize must run before use on API
 * 18–22, because that provider needs the stored context and preferences.
 */
package com.melvetro.sync.common.encryption

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.annotation.Keep
import app.encryption.FileCrypto
import app.encryption.KeyManager
import java.io.File
import java.lang.ref.WeakReference
import java.security.Key

@Keep
internal object EncryptionHelper {

    private val encryptionTag: String = "sync_encryption"

    private const val ANDROID_API_LEVEL_18: Int = 18

    private const val ANDROID_API_LEVEL_23: Int = 23

    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Held weakly. If the context has been collected, the API 18–22 provider is unavailable, and
     * key lookups and generation return null.
     */
    private var contextReference: WeakReference<Context>? = null

    private var apiLevel: Int = Build.VERSION.SDK_INT

    @Keep
    fun encrypt(context: Context, inputFile: File, outputFile: File): File? {
        return try {
            // Tries the existing key first, then a newly generated one. If neither exists, it
            // returns null and no encryption is attempted.
            val key = retrieveEncryptionKey() ?: generateEncryptionKey() ?: return null
            FileCrypto.encryptFile(context, key, inputFile, outputFile)
        } catch (ignore: Exception) {
            null
        }
    }

    @Keep
    fun decrypt(context: Context, inputFile: File, outputFile: File): File? {
        return try {
            val key = retrieveEncryptionKey() ?: return null
            FileCrypto.decryptFile(context, key, inputFile, outputFile)
        } catch (exception: Exception) {
            null
        }
    }

    @Keep
    fun initialize(context: Context, sharedPreferences: SharedPreferences) {
        this.contextReference = WeakReference(context)
        this.sharedPreferences = sharedPreferences
    }

    private fun generateEncryptionKey(): Key? {
        try {
            val encryptionKeyAlias = getEncryptionKeyAlias()
            // Below API 18 both the alias and the provider are null. The safe call then skips
            // generateKey, so the !! is never evaluated and null is returned.
            return getKeyProvider()?.generateKey(encryptionKeyAlias!!)
        } catch (exception: KeyNotGeneratedException) {
            return null
        }
    }

    private fun getEncryptionKeyAlias(): String? {
        return when {
            // For example, API 23+ gives the alias sync_encryption.aesKeyStoreAlias.
            apiLevel >= ANDROID_API_LEVEL_23 -> "$encryptionTag.aesKeyStoreAlias"
            apiLevel >= ANDROID_API_LEVEL_18 -> "$encryptionTag.rsaKeyStoreAlias"
            else -> null
        }
    }

    private fun getKeyProvider(): KeyManager? {
        return when {
            // Creates one shared API 23+ provider under KeyProvider23.lock, so concurrent callers
            // get the same instance.
            apiLevel >= ANDROID_API_LEVEL_23 -> synchronized(KeyProvider23.lock) {
                // Lazily create the shared provider instance
                if (KeyProvider23.instance == null) {
                    KeyProvider23.instance = KeyProvider23()
                }
                KeyProvider23.instance as KeyProvider23
            }
            apiLevel >= ANDROID_API_LEVEL_18 -> {
                val context = contextReference?.get() ?: return null
                KeyProvider18.getInstance(context, sharedPreferences)
            }
            else -> null
        }
    }

    private fun retrieveEncryptionKey(): Key? {
        try {
            val encryptionKeyAlias: String? = getEncryptionKeyAlias()
            return getKeyProvider()?.getKey(encryptionKeyAlias!!)
        } catch (exception: KeyNotFoundException) {
            val encryptionKeyAlias = getEncryptionKeyAlias()
            getKeyProvider()?.deleteKey(encryptionKeyAlias!!)
            return null
        }
    }
}

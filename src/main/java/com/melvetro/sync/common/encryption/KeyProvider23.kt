package com.melvetro.sync.common.encryption

import android.annotation.TargetApi
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import app.encryption.KeyManager
import java.security.Key
import java.security.KeyStore
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * API 23+: the AES key lives in the AndroidKeyStore. FileCrypto supplies its own GCM IV, so the key
 * allows caller-chosen IVs.
 */
@TargetApi(23)
internal class KeyProvider23 : KeyManager {

    override fun generateKey(alias: String): SecretKey {
        try {
            val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE)
            generator.init(
                KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(false)
                    .setKeySize(256)
                    .build()
            )
            return generator.generateKey()
        } catch (e: Exception) {
            throw KeyNotGeneratedException("Key not generated: $alias", e)
        }
    }

    override fun getKey(alias: String): Key {
        try {
            return keyStore().getKey(alias, null) ?: throw KeyNotFoundException("Key not found: $alias")
        } catch (e: KeyNotFoundException) {
            throw e
        } catch (e: Exception) {
            throw KeyNotFoundException("Key not found: $alias", e)
        }
    }

    override fun deleteKey(alias: String) {
        try {
            keyStore().deleteEntry(alias)
        } catch (ignore: Exception) {
        }
    }

    private fun keyStore(): KeyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }

    companion object {
        private const val ANDROID_KEY_STORE = "AndroidKeyStore"

        val lock = Any()

        var instance: KeyProvider23? = null
    }
}

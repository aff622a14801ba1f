package com.melvetro.sync.common.encryption

import android.content.Context
import android.content.SharedPreferences
import android.security.KeyPairGeneratorSpec
import android.util.Base64
import app.encryption.KeyManager
import java.math.BigInteger
import java.security.Key
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.security.auth.x500.X500Principal

/**
 * API 18-22: the AndroidKeyStore holds only RSA keys there, so the AES key is kept in the
 * preferences, wrapped with an RSA key pair of the same alias.
 */
@Suppress("DEPRECATION")
internal class KeyProvider18 private constructor(
    private val context: Context,
    private val preferences: SharedPreferences
) : KeyManager {

    override fun generateKey(alias: String): SecretKey {
        try {
            val calendar = Calendar.getInstance()
            val start = calendar.time
            calendar.add(Calendar.YEAR, 25)
            val pairGenerator = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE)
            pairGenerator.initialize(
                KeyPairGeneratorSpec.Builder(context).setAlias(alias)
                    .setSubject(X500Principal("CN=$alias")).setSerialNumber(BigInteger.ONE)
                    .setStartDate(start).setEndDate(calendar.time).build()
            )
            val pair = pairGenerator.generateKeyPair()
            val secretKey = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
            val cipher = Cipher.getInstance(RSA_MODE)
            cipher.init(Cipher.WRAP_MODE, pair.public)
            preferences.edit().putString(alias, Base64.encodeToString(cipher.wrap(secretKey), Base64.NO_WRAP)).apply()
            return secretKey
        } catch (e: Exception) {
            throw KeyNotGeneratedException("Key not generated: $alias", e)
        }
    }

    override fun getKey(alias: String): Key {
        val wrapped = preferences.getString(alias, null) ?: throw KeyNotFoundException("Key not found: $alias")
        try {
            val privateKey = keyStore().getKey(alias, null) as PrivateKey
            val cipher = Cipher.getInstance(RSA_MODE)
            cipher.init(Cipher.UNWRAP_MODE, privateKey)
            return cipher.unwrap(Base64.decode(wrapped, Base64.NO_WRAP), "AES", Cipher.SECRET_KEY)
        } catch (e: Exception) {
            throw KeyNotFoundException("Key not found: $alias", e)
        }
    }

    override fun deleteKey(alias: String) {
        preferences.edit().remove(alias).apply()
        try {
            keyStore().deleteEntry(alias)
        } catch (ignore: Exception) {
        }
    }

    private fun keyStore(): KeyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }

    companion object {
        private const val ANDROID_KEY_STORE = "AndroidKeyStore"
        private const val RSA_MODE = "RSA/ECB/PKCS1Padding"

        @Volatile
        private var instance: KeyProvider18? = null

        fun getInstance(context: Context, preferences: SharedPreferences): KeyManager {
            synchronized(this) {
                return instance ?: KeyProvider18(context.applicationContext, preferences).also { instance = it }
            }
        }
    }
}

/*
 * Declares key handling by alias: generateKey may throw KeyNotGeneratedException, getKey may throw
 * KeyNotFoundException, and deleteKey declares none.
 */
package app.encryption

import com.melvetro.sync.common.encryption.KeyNotFoundException
import com.melvetro.sync.common.encryption.KeyNotGeneratedException
import java.security.Key
import javax.crypto.SecretKey

interface KeyManager {
    @Throws(KeyNotGeneratedException::class)
    fun generateKey(alias: String): SecretKey
    @Throws(KeyNotFoundException::class)
    fun getKey(alias: String): Key
    fun deleteKey(alias: String)
}

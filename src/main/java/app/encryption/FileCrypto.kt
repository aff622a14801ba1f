/*
 * Encrypts and decrypts whole files with AES in GCM mode, streaming them in 1024-byte chunks.
 * encryptFile writes a fresh random 12-byte IV as the file's first bytes, followed by the
 * ciphertext. decryptFile reads those 12 bytes back to set up the same cipher before streaming the
 * rest, so both methods must agree on the IV length and the 128-bit tag. On API 23 and above the
 * default provider and a GCMParameterSpec are used; below that, the "BC" provider with an
 * IvParameterSpec. Any failure is logged with the context and gives null; success returns the
 * output File.
 */
package app.encryption

import android.content.Context
import android.os.Build
import com.melvetro.sync.common.addon.AddOns
import java.io.File
import java.security.Key
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec

object FileCrypto {

    /**
     * Chunk size in bytes for each read and write in both methods; it sets memory use only, not
     * the file format.
     */
    private const val bufferSize = 1024

    @JvmStatic
    fun encryptFile(context: Context, key: Key?, input: File, output: File): File? {
        return try {
            val iv = ByteArray(12)
            // A new IV is drawn on every call, so encrypting the same file twice under one key
            // gives different output.
            SecureRandom().nextBytes(iv)

            val cipher = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Cipher.getInstance("AES/GCM/NoPadding")
            } else {
                Cipher.getInstance("AES/GCM/NoPadding", "BC")
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cipher.init(
                    Cipher.ENCRYPT_MODE,
                    key,
                    GCMParameterSpec(128, iv)
                )
            } else {
                cipher.init(
                    Cipher.ENCRYPT_MODE,
                    key,
                    IvParameterSpec(iv)
                )
            }

            val data = ByteArray(bufferSize)

            input.inputStream().use { fis ->
                output.outputStream().use { fos ->
                    fos.write(iv, 0, iv.size)
                    // The IV goes out in plain before CipherOutputStream wraps fos, and
                    // decryptFile expects it at offset 0.
                    fos.flush()

                    CipherOutputStream(fos, cipher).use { cos ->
                        var read = fis.read(data)
                        while (read != -1) {
                            cos.write(data, 0, read)
                            read = fis.read(data)
                        }
                        cos.flush()
                    }
                }
            }
            return output
        } catch (e: Throwable) {
            // Catching Throwable sends every error here, including a null key or I/O failure, and
            // the caller sees only null.
            AddOns.logExceptionToSyncSDK(context, e)
            null
        }
    }

    @JvmStatic
    fun decryptFile(context: Context, key: Key?, input: File, output: File): File? {
        return try {
            input.inputStream().use { fis ->
                val iv = ByteArray(12)
                // This consumes the IV bytes so the CipherInputStream below starts reading at the
                // ciphertext.
                fis.read(iv)
                val cipher = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Cipher.getInstance("AES/GCM/NoPadding")
                } else {
                    Cipher.getInstance("AES/GCM/NoPadding", "BC")
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cipher.init(
                        Cipher.DECRYPT_MODE,
                        key,
                        GCMParameterSpec(128, iv)
                    )
                } else {
                    cipher.init(
                        Cipher.DECRYPT_MODE,
                        key,
                        IvParameterSpec(iv)
                    )
                }

                CipherInputStream(fis, cipher).use { cis ->
                    output.outputStream().use { fos ->
                        val data = ByteArray(bufferSize)
                        var read = cis.read(data)
                        while (read != -1) {
                            fos.write(data, 0, read)
                            read = cis.read(data)
                        }
                        fos.flush()
                    }
                }
            }
            return output
        } catch (e: Throwable) {
            AddOns.logExceptionToSyncSDK(context, e)
            null
        }
    }
}

package app.encryption

import org.robolectric.RuntimeEnvironment
import android.content.Context
import java.io.File
import javax.crypto.KeyGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileCryptoTest {
    private val context = RuntimeEnvironment.getApplication() as Context
    private val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()

    @Test
    fun aFileEncryptedWithAKeyDecryptsOnlyWithThatKey() {
        val plain = File(context.filesDir, "sync.json").apply { writeText("{\"apps\":[]}") }
        val sealed = FileCrypto.encryptFile(context, key, plain, File(context.filesDir, "sync.enc"))!!
        assertNotEquals(plain.readText(), sealed.readText())

        val opened = FileCrypto.decryptFile(context, key, sealed, File(context.filesDir, "sync.out"))!!
        assertEquals("{\"apps\":[]}", opened.readText())

        val otherKey = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        assertNull(FileCrypto.decryptFile(context, otherKey, sealed, File(context.filesDir, "sync.bad")))
    }
}

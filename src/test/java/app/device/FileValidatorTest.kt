package app.device

import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FileValidatorTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun downloadedAadhaarFileMustBeLargerThanTheMinimumKilobytes() {
        val file = folder.newFile("maskedAadhaar.pdf")
        file.writeBytes(ByteArray(3 * 1024))

        assertTrue(FileValidator.isWithinSizeLimit(file, 2))
        assertFalse(FileValidator.isWithinSizeLimit(file, 3))
        assertFalse(FileValidator.isWithinSizeLimit(File(folder.root, "paperlessAadhaar.zip"), 2))
        assertTrue(FileValidator.isWithinSizeLimit(file, 0))
    }
}

package reflect.holders

import org.junit.Assert.assertEquals
import org.junit.Test

class RefBoxesTest {
    @Test
    fun boxesCarryACalleesWritesAndPrintTheBareValue() {
        val text = ObjectRef<String>()
        val count = IntRef()
        val size = LongRef()
        val ok = BooleanRef()
        assertEquals("null", text.toString())
        val fill = { text.value = "done"; count.value = 3; size.value = 42L; ok.value = true }
        fill()
        assertEquals(listOf("done", "3", "42", "true"), listOf(text, count, size, ok).map { it.toString() })
    }
}

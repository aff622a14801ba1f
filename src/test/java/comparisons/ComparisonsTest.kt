package comparisons

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ComparisonsTest {
    @Test
    fun naturalOrderSortsAndItsReverseSortsDescending() {
        assertEquals(listOf(1, 2, 3), listOf(3, 1, 2).sortedWith(naturalOrder()))
        assertEquals(listOf("c", "b", "a"), listOf("b", "c", "a").sortedWith(naturalOrder<String>().reversed()))
    }

    @Test
    fun compareValuesPutsNullFirst() {
        assertTrue(compareValues(null, 1) < 0)
        assertTrue(compareValues(2, null) > 0)
        assertEquals(0, compareValues<Int>(null, null))
        assertTrue(compareValues(1, 2) < 0)
    }
}

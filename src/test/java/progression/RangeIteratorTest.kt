package progression

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class RangeIteratorTest {
    private fun IntIterator.drain(): List<Int> = buildList { while (hasNext()) add(nextInt()) }

    @Test
    fun iteratesUpAndDownByStep() {
        assertEquals(listOf(1, 3, 5), IntRangeIterator(1, 5, 2).drain())
        assertEquals(listOf(5, 4, 3), IntRangeIterator(5, 3, -1).drain())
    }

    @Test(expected = NoSuchElementException::class)
    fun emptyRangeThrowsOnNext() {
        val it = IntRangeIterator(3, 1, 1)
        assertFalse(it.hasNext())
        it.nextInt()
    }
}

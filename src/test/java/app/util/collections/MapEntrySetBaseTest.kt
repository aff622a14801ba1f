package app.util.collections

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.AbstractMap.SimpleEntry

class MapEntrySetBaseTest {
    @Test
    fun containsAndRemoveGoThroughTheEntryHooks() {
        val map = hashMapOf("a" to 1, "b" to 2)
        val entries = object : MapEntrySetBase<MutableMap.MutableEntry<String, Int>, String, Int>() {
            override val size get() = map.size
            override fun iterator() = map.entries.iterator()
            override fun add(element: MutableMap.MutableEntry<String, Int>) = throw UnsupportedOperationException()
            override fun containsEntry(entry: Map.Entry<String, Int>) = map[entry.key] == entry.value
        }
        assertTrue(SimpleEntry("a", 1) in entries)
        assertFalse(SimpleEntry("a", 2) in entries)
        assertTrue(entries.remove(SimpleEntry("a", 1)))
        assertEquals(mapOf("b" to 2), map)
    }
}

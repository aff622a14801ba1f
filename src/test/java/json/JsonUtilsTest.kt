package json

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonUtilsTest {

    @Test
    fun toMapGivesTopLevelFieldsAsStrings() {
        val map = JsonUtils.toMap("""{"action":"click","count":3,"extra":{"a":1}}""")
        assertEquals(mapOf("action" to "click", "count" to "3", "extra" to """{"a":1}"""), map)
    }

    @Test
    fun toMapIsNullForTextThatIsNotAnObject() {
        assertNull(JsonUtils.toMap("[1,2]"))
        assertNull(JsonUtils.toMap(null))
    }
}

package persistence

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedPreferencesPersistenceTest {
    private val persistence = SharedPreferencesPersistence().apply {
        preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("configPreferences", Context.MODE_PRIVATE)
    }

    private fun configs(): Map<*, *>? = persistence.collections["config_android"] as Map<*, *>?

    @Test
    fun savedDocumentsAreReadBackAsCollections() {
        persistence.mergeDocuments("config_android", mapOf("configs" to mapOf("urls" to mapOf("baseUrl" to "http://a/"))))
        assertEquals(mapOf("urls" to mapOf("baseUrl" to "http://a/")), configs()?.get("configs"))
    }

    @Test
    fun anOlderConfigVersionIsNotWritten() {
        persistence.mergeDocuments("config_android", mapOf("metadata" to mapOf("configVersion" to 5), "configs" to mapOf("v" to "new")))
        persistence.mergeDocuments("config_android", mapOf("metadata" to mapOf("configVersion" to 4), "configs" to mapOf("v" to "old")))
        assertEquals(mapOf("v" to "new"), configs()?.get("configs"))
    }
}

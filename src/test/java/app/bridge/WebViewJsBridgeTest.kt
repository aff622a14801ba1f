package app.bridge

import firebasetoken.SessionState
import firebasetoken.TokenCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WebViewJsBridgeTest {
    private val bridge = WebViewJsBridge(RuntimeEnvironment.getApplication())

    @After
    fun clear() {
        SessionState.cachedToken = ""
        SessionState.cachedTimestamp = 0L
    }

    @Test
    fun cachedIdTokenIsWhatTheTokenManagerCached() {
        // The token manager writes through TokenCache; the page reads it through the bridge.
        TokenCache.token = "id-token"
        TokenCache.timestamp = 1700000000L

        assertEquals("""{"token":"id-token","expiresAt":1700000000,"errMsg":""}""", bridge.getCachedIdToken())
    }

    @Test
    fun noCachedTokenAnswers401() {
        assertEquals("401", bridge.getCachedIdToken())
    }
}

package com.caltevex.android.helper.network

import firebasetoken.SessionState
import kyc.data.KycLinkStatus
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

class CaltevexServiceProviderTest {
    private val server = MockWebServer()

    @Before
    fun start() = server.start()

    @After
    fun stop() {
        SessionState.cachedToken = ""
        server.shutdown()
    }

    @Test
    fun scriptIsFetchedAsPlainText() {
        server.enqueue(MockResponse().setBody("window.run();"))

        val script = CaltevexServiceProvider.makeService(server.url("/").toString(), false)
            .getScript(server.url("/scripts/okyc.js").toString()).execute().body()

        assertEquals("window.run();", script)
    }

    @Test
    fun linkStatusIsPostedForAadhaar() {
        server.enqueue(MockResponse().setBody("""{"code":"200","msg":"ok"}"""))

        val result = CaltevexServiceProvider.makeService(server.url("/api/").toString())
            .checkLinkStatus(KycLinkStatus("1")).execute().body()!!

        assertEquals("200", result.code)
        assertEquals("""{"docType":"aadhaar","linkStatus":"1"}""", server.takeRequest().body.readUtf8())
    }

    @Test
    fun uniqueIdIsPostedToItsPathWithTheUsersToken() {
        server.enqueue(MockResponse().setBody("""{"code":"200","msg":"ok","model":{"uniqueId":"u1","transactionId":"t1"}}"""))
        SessionState.cachedToken = "id-token"

        val body = CaltevexServiceProvider.makeService(server.url("/api/").toString(), false)
            .fetchUniqueId(linkedMapOf("appType" to "android")).execute().body()!!

        val request = server.takeRequest()
        assertEquals("/api/" + CaltevexServiceProvider.uniqueIdPath, request.path)
        assertEquals("Bearer id-token", request.getHeader("Authorization"))
        assertEquals("""{"appType":"android"}""", request.body.readUtf8())
        assertEquals("u1", body.model!!["uniqueId"])
    }

    @Test
    fun noTokenNoAuthorization() {
        server.enqueue(MockResponse().setBody("""{"code":"200"}"""))

        CaltevexServiceProvider.makeService(server.url("/").toString()).logout().execute()

        assertNull(server.takeRequest().getHeader("Authorization"))
    }
}

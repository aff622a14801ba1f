package com.caltevex.android.helper.network

import kyc.data.KycLinkStatus
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class CaltevexServiceProviderTest {
    private val server = MockWebServer()

    @Before
    fun start() = server.start()

    @After
    fun stop() = server.shutdown()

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
}

package com.caltevex.android.start

import com.caltevex.android.webview.WebViewActivity
import com.google.gson.JsonParser
import localization.LocalizedStrings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SingleLocaleTest {
    // The stand-in's config with English removed: Hindi is the only enabled locale.
    private val server = JsonParser.parseString(File("stubs/standin/responses.json").readText()).asJsonObject.let { data ->
        data.getAsJsonObject("/config_android").getAsJsonArray("documents")[0].asJsonObject.getAsJsonObject("fields")
            .getAsJsonObject("localeConfig").getAsJsonObject("mapValue").getAsJsonObject("fields").getAsJsonObject("lang")
            .getAsJsonObject("mapValue").getAsJsonObject("fields").remove("en")
        StandInServer(data.entrySet().associate { (k, v) -> k to if (v.isJsonPrimitive) v.asString else v.toString() }, 8089)
    }

    @After
    fun stop() = server.close()

    @Test
    fun aSingleEnabledLocaleIsTakenAndTheWebAppOpensWithoutThePicker() {
        val web = Start.next(Start.launch())
        assertTrue(web is WebViewActivity)
        assertEquals("hi", LocalizedStrings.getInstance().getSelectedLanguage())
        assertTrue(Start.loadedUrl(web).startsWith("http://localhost:8089/app/"))
    }
}

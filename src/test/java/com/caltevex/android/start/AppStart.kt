package com.caltevex.android.start

import android.graphics.Bitmap
import android.graphics.Canvas
import com.caltevex.android.language.LanguageActivity
import com.caltevex.android.webview.WebViewActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer
import java.io.File

/**
 * README's start (`-Dtest=AppStart`; not one of the tests): the program started as a user starts it, against the
 * stand-in server. Prints each activity that comes to the front and the URL the WebView loads, and writes a PNG of
 * the screen it ends on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        StandInServer.fromFile(File("stubs/standin/responses.json"), 8089).use {
            var activity = Start.launch()
            println("front: ${activity.javaClass.name}")
            while (activity !is WebViewActivity) {
                // On the language screen the user takes the language marked first.
                if (activity is LanguageActivity) activity.binding!!.actionButton.performClick()
                activity = Start.next(activity)
                println("front: ${activity.javaClass.name}")
            }
            println("web view loads: ${Start.loadedUrl(activity)}")
            val screen = activity.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            val png = File("target/start-screen.png").absoluteFile
            png.outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
            println("screen: $png")
        }
    }
}

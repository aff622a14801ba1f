package com.caltevex.android.firebase

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class YpFireBaseMessagingServiceTest {
    @Test
    fun aDataMessageBecomesANotificationOnItsChannel() {
        val service = Robolectric.buildService(YpFireBaseMessagingService::class.java).create().get()
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        service.onMessageReceived(
            RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("wzrk_pn", "true").addData("nt", "Loan approved").addData("nm", "Tap to see")
                .addData("wzrk_cid", "kbtrans").build()
        )
        val deadline = System.nanoTime() + Duration.ofSeconds(5).toNanos()
        while (shadowOf(manager).allNotifications.isEmpty() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("kbtrans", posted.channelId)
    }

    @Test
    fun twoPushesInARowWhoseImagesFailEachShowTheirOwnTitle() = MockWebServer().use { images ->
        images.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(404)
        }
        val service = Robolectric.buildService(YpFireBaseMessagingService::class.java).create().get()
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val titles = listOf("Loan approved", "EMI due")
        for (title in titles) service.onMessageReceived(
            RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("wzrk_pn", "true").addData("nt", title).addData("wzrk_cid", "kbtrans")
                .addData("wzrk_bp", images.url("/banner.png").toString()).build()
        )
        val deadline = System.nanoTime() + Duration.ofSeconds(20).toNanos()
        while (shadowOf(manager).allNotifications.size < 2 && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        assertEquals(titles.toSet(), shadowOf(manager).allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }.toSet())
    }

}

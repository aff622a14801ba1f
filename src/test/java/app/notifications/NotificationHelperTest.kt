package app.notifications

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationHelperTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Test
    fun postsToItsChannelAfterCreatingTheChannels() {
        NotificationHelper.showBigTextNotification("Title", "Body", "kbtrans", context, Intent(), null)

        for (id in listOf("default", "kb", "kbtrans")) {
            assertNotNull(manager.getNotificationChannel(id))
        }
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("kbtrans", posted.channelId)
    }

    @Test
    fun eachNotificationOpensWithItsOwnId() {
        val image = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        NotificationHelper.showBigPictureNotification("T1", "B1", "kb", context, Intent(), image, null)
        NotificationHelper.showBigPictureNotification("T2", "B2", "kb", context, Intent(), image, null)

        val ids = shadowOf(manager).allNotifications.map { shadowOf(it.contentIntent).savedIntent.getIntExtra("notifId", -1) }
        assertEquals(2, ids.toSet().size)
    }

    @Test
    fun unknownChannelFallsBackToDefault() {
        NotificationHelper.showBigTextNotification("Title", "Body", "promo", context, Intent(), "Open")

        assertEquals("default", shadowOf(manager).allNotifications.single().channelId)
    }
}

package app.notifications

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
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
    fun unknownChannelFallsBackToDefault() {
        NotificationHelper.showBigTextNotification("Title", "Body", "promo", context, Intent(), "Open")

        assertEquals("default", shadowOf(manager).allNotifications.single().channelId)
    }
}

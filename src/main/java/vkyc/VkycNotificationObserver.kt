/*
 * Turns each (title, message, high-priority flag) emission into a notification posted under id 252
 * on the service's manager. Each post therefore replaces the previous notification with that id.
 */
package vkyc

import app.device.loge
import androidx.lifecycle.Observer
import com.caltevex.android.helper.vkyc.VKYCFGTerminationService
import com.caltevex.android.helper.vkyc.VkycNotificationHelper

class VkycNotificationObserver(
      val service: VKYCFGTerminationService,
) : Observer<Triple<String, String, Boolean>> {
      override fun onChanged(value: Triple<String, String, Boolean>) {
            try {
                  val title = value.first as String
                  val message = value.second as String
                  val isHighPriority = value.third as Boolean
                  // A true flag picks the second builder and the HIGH type for sound and
                  // vibration. A false flag picks the first builder and DEFAULT. The builders are
                  // reused and mutated on each emission.
                  val builder = if (isHighPriority) service.notificationBuilders.second else service.notificationBuilders.first
                  val priority = if (isHighPriority) VkycNotificationHelper.NotificationType.HIGH else VkycNotificationHelper.NotificationType.DEFAULT
                  val sound = VkycNotificationHelper.getNotificationSound(priority).first
                  val vibration = VkycNotificationHelper.getVibrationSettings(priority).second
                  builder.setContentTitle(title)
                  builder.setContentText(message)
                  builder.setSound(sound)
                  builder.setVibrate(vibration)
                  // Any throwable from building or posting is logged, and that emission is
                  // dropped.
                  service.notificationManager.notify(252, builder.build())
            } catch (e: Throwable) {
                  loge(e)
            }
      }
}

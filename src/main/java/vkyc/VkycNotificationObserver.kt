package vkyc

import androidx.camera.core.impl.b2_2
import androidx.lifecycle.Observer
import com.caltevex.android.helper.vkyc.VKYCFGTerminationService
import com.caltevex.android.helper.vkyc.VkycNotificationHelper
import model.ChannelInfo

class VkycNotificationObserver(
      val service: VKYCFGTerminationService,
) : Observer<ChannelInfo<*, *, *>> {
      override fun onChanged(value: ChannelInfo<*, *, *>) {
            try {
                  // Expects a String title, a String message and a Boolean priority flag; a
                  // mismatch throws and is only logged below.
                  val title = value.first as String
                  val message = value.second as String
                  val isHighPriority = value.third as Boolean
                  // The second builder serves high priority and the first default, and the sound
                  // and vibration follow the same choice.
                  val builder = if (isHighPriority) service.notificationBuilders.value.second else service.notificationBuilders.value.first
                  val priority = if (isHighPriority) VkycNotificationHelper.NotificationType.HIGH else VkycNotificationHelper.NotificationType.DEFAULT
                  val sound = VkycNotificationHelper.getNotificationSound(priority).first
                  val vibration = VkycNotificationHelper.getVibrationSettings(priority).second
                  builder.e(title)
                  builder.d(message)
                  builder.h(sound)
                  builder.P.vibrate = vibration
                  service.notificationManager.value.b(252, builder.b())
            } catch (e: Throwable) {
                  b2_2.f(e, "e", e)
            }
      }
}

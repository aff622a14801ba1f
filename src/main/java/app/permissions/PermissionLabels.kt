package app.permissions

import android.Manifest

/**
 * Maps permission names to the short keys used for them.
 */

object PermissionLabels {
 /**
  * Keys mix Android permission names with plain feature names; each maps to its short key.
  */
 val labels: Map<String, String> =
  mapOf(
   Pair(Manifest.permission.READ_SMS, "sms"),
   Pair("installed_apps", "installed_apps"),
   Pair(Manifest.permission.ACCESS_COARSE_LOCATION, "loc"),
   Pair("mobile_and_email", "mobile_and_email"),
   Pair("camera", "camera"),
   Pair("microphone", "microphone"),
  )
}

package app.config

import localization.LocalizedStrings
import config.ConfigService

/**
 * Fetches the remote config documents of the config_android collection and,
 * when a newer version is available, the locale data of yplocale/android/lang.
 */
object RemoteConfigFetch {

 fun run() {
  val configManager = ConfigService.Holder.getInstance()
  configManager.fetch("config_android", RemoteConfigListener())
 }

 /**
  * Callback for the config_android fetch.
  *
  * On failure, the firestore_defaults document is used instead.
  */
 class RemoteConfigListener : ConfigService.FetchCallback {
  override fun onSuccess(path: String) {
   val liveFlag = AnalyticsTracker.liveFlag
   if (liveFlag.value != true) {
    liveFlag.postValue(true)
   }
   FeatureFlags.syncMaintenanceMode()

   // The locale data is only fetched when the remote version is newer than the local one.
   val localizedStrings = LocalizedStrings.getInstance()
   // A missing or non-numeric langVersion counts as 0, which never triggers a locale fetch while
   // the local version is 0 or higher.
   val langVersion = RemoteConfig.getConfigMap("localeConfig")["langVersion"] as? Number ?: 0L
   val remoteVersion = langVersion.toLong()

   val localVersion = localizedStrings.currentVersion()
   if (remoteVersion > localVersion) {
    val configManager = ConfigService.Holder.getInstance()
    configManager.fetch("yplocale/android/lang", LocaleUpdateCallback(remoteVersion))
   }
  }

  override fun onError(path: String, error: String?, throwable: Throwable?) {
   // Unlike onSuccess, no locale version check runs after a failed fetch.
   AnalyticsTracker.defaultsName = "firestore_defaults"
   val liveFlag = AnalyticsTracker.liveFlag
   if (liveFlag.value != true) {
    liveFlag.postValue(true)
   }
   FeatureFlags.syncMaintenanceMode()
  }
 }
}

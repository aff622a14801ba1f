package app.config

import localization.LocalizedStrings
import config.ConfigService

/**
 * Callback for the yplocale/android/lang fetch.
 * Stores the new locale version in [LocalizedStrings] when the fetch succeeds.
 */
class LocaleUpdateCallback(private val remoteVersion: Long) : ConfigService.FetchCallback {
 /**
  * Stores the version read before the fetch, so later runs skip the fetch until the remote version
  * rises again.
  */
 override fun onSuccess(path: String) {
  LocalizedStrings.getInstance().setVersion(remoteVersion)
 }

 /**
  * A failed fetch leaves the local version unchanged, so the next successful config fetch tries
  * again.
  */
 override fun onError(path: String, error: String?, throwable: Throwable?) {
 }
}

/*
 * Timer task that refetches a path through the Firebase route only while its cache flag is false;
 * a missing or true entry does nothing.
 */
package app.remote

import config.ConfigService
import java.util.TimerTask

class FetchTask(val remoteStore: RemoteStore, val path: String, val callback: ConfigService.FetchCallback?): TimerTask() {
    override fun run() {
        val data = remoteStore.cache[path]
        if (data != null && !(data as Boolean)) {
            remoteStore.fetch(path, ConfigService.ProviderType.FIREBASE, callback)
        }
    }
}

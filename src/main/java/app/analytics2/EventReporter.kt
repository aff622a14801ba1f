package app.analytics2

import config.ConfigService
import java.util.LinkedHashMap

/**
 * Passes the config SDK's fetch events to the logger set at init (FetchResultLogger), as a map
 * with label, result and the optional fields that are given. Before init the events are dropped.
 */
object EventReporter {
    var logger: ConfigService.MapCallback? = null

    fun report(
        eventName: String = "",
        eventType: String = "",
        eventMessage: String? = null,
        path: String? = null,
        eventCode: String? = null,
        eventKey: String? = null
    ) {
        try {
            val map = LinkedHashMap<String, Any?>()
            map["label"] = eventName
            map["result"] = eventType
            if (eventMessage != null) map["message"] = eventMessage
            if (path != null) map["path"] = path
            if (eventCode != null) map["code"] = eventCode
            if (eventKey != null) map["key"] = eventKey
            logger?.onResult(map)
        } catch (_: Throwable) {
        }
    }
}

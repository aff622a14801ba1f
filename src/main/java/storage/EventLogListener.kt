/*
 * Stamps each face-SDK log map with the client reference id, the client session id and the current
 * epoch milliseconds. It then hands the map, with the stored text and source, to the tracker under
 * the "dt_events" name. Any exception is swallowed.
 */
package storage

import ai.syvevia.faceclient.handlers.LogListener
import android.content.Context
import app.kyc.belrabex.LivenessCapture

/**
 * Forwards the face SDK's log events to [LivenessCapture.logEvent] as "dt_events".
 */
class EventLogListener(
      tracker: LivenessCapture,
      context: Context,
      val text: String,
      source: String
) : LogListener {
      val owner: Any = tracker
      val target: Any = context
      val extra: Any = source

      override fun onLog(clientRefId: String, clientSessionId: String, log: MutableMap<Any?, Any?>) {
            val tracker = owner as LivenessCapture
            val context = target as Context
            val source = extra as String
            try {
                  // Mutates the caller's map in place, so these keys overwrite any same-named
                  // entries already in it.
                  log["clientRefId"] = clientRefId
                  log["clientSessionId"] = clientSessionId
                  log["time"] = System.currentTimeMillis().toString()
                  tracker.logEvent(context, "", "", "dt_events", text, source, clientRefId, extraInfo = log as Map<String, Any?>)
            } catch (e: Exception) {
                  // failures while logging are ignored
            }
      }
}

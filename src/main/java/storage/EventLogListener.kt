package storage

import ai.syvevia.faceclient.handlers.LogListener
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import co.belrabex.hypersnapsdk.liveness.ui.texturetracker.m_2
import events.EventTracker
import metrics.Metrics

/**
 * Shared callback: either reads metrics through [SqliteStore] or forwards SDK log events
 * to [EventTracker], depending on what it holds.
 */
class EventLogListener(
      tracker: EventTracker,
      context: Context,
      val text: String,
      source: String
) : SqliteStore.DatabaseFunction, LogListener {
      val owner: Any = tracker
      val target: Any = context
      val extra: Any = source

      /**
       * Expects the held values to be a SqliteStore, a Map and a Metrics.Builder, and o an
       * SQLiteDatabase; any other type throws ClassCastException.
       */
      override fun apply(o: Any?): Any? {
            val store = owner as SqliteStore
            val counters = target as Map<*, *>
            val builder = extra as Metrics.Builder
            val database = o as SQLiteDatabase
            return SqliteStore.withCursor(database.rawQuery(text, arrayOf<String>()), m_2(store, counters, builder, 3)) as Metrics
      }

      override fun onLog(clientRefId: String, clientSessionId: String, log: MutableMap<Any?, Any?>) {
            // These casts sit outside the try, so a wrong held type escapes onLog instead of being
            // ignored.
            val tracker = owner as EventTracker
            val context = target as Context
            val source = extra as String
            try {
                  // Writes into the caller's map, overwriting any entries already under these
                  // keys.
                  log["clientRefId"] = clientRefId
                  log["clientSessionId"] = clientSessionId
                  log["time"] = System.currentTimeMillis().toString()
                  tracker.trackEvent(context, "", "", "dt_events", text, source, clientRefId, data = log)
            } catch (e: Exception) {
                  // failures while logging are ignored
            }
      }
}

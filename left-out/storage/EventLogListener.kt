// Taken out of src/main/java/storage/EventLogListener.kt. Not built.

// first commit, lines 24-35: can't compile (README, 'Left out')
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


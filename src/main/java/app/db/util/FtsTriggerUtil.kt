/*
 * Holds two Room helpers. One drops the triggers whose names start with room_fts_content_sync_.
 * The other runs a query and may replace the result with an in-memory MatrixCursor, so all rows
 * stay readable after the source cursor is closed.
 */
package app.db.util

import android.database.AbstractWindowedCursor
import android.database.Cursor
import android.database.MatrixCursor
import android.os.Build
import android.os.CancellationSignal
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQuery

object FtsTriggerUtil {
    @JvmStatic
    fun dropFtsSyncTriggers(db: SupportSQLiteDatabase) {
        val names: MutableList<String> = ArrayList()
        // All trigger names are collected and the cursor is closed before any DROP runs, so the
        // schema is not changed while sqlite_master is still being read.
        db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'")
            .use { cursor ->
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(0))
                }
            }

        for (triggerName in names) {
            if (triggerName.startsWith("room_fts_content_sync_")) {
                db.execSQL("DROP TRIGGER IF EXISTS " + triggerName)
            }
        }
    }

    // Copies the cursor into memory when its window does not hold every row.
    @JvmStatic
    fun queryCopyingWindows(
        db: RoomDatabase,
        sqLiteQuery: SupportSQLiteQuery,
        maybeCopy: Boolean
    ): Cursor {
        val cursor = db.query(sqLiteQuery, null as CancellationSignal?)
        if (!maybeCopy || cursor !is AbstractWindowedCursor) {
            return cursor
        } else {
            val windowed = cursor
            val rowCount = windowed.count
            // A cursor with no window counts as holding every row, so it is never copied on API
            // 23+.
            val rows = if (windowed.hasWindow()) windowed.window.numRows else rowCount
            // Below API 23 a windowed cursor is always copied. On API 23+ it is copied only when
            // the window holds fewer rows than the count, for example 500 of 2000.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && rows >= rowCount) {
                return cursor
            }

            // use closes the source cursor once its rows are copied, and the MatrixCursor is
            // returned instead.
            return cursor.use { c: Cursor ->
                val m = MatrixCursor(c.columnNames, c.count)

                while (c.moveToNext()) {
                    val row = arrayOfNulls<Any>(c.columnCount)

                    for (i in 0..<c.columnCount) {
                        // Codes 0 to 4 are Cursor.FIELD_TYPE_NULL, INTEGER, FLOAT, STRING and
                        // BLOB.
                        when (c.getType(i)) {
                            0 -> row[i] = null
                            1 -> row[i] = c.getLong(i)
                            2 -> row[i] = c.getDouble(i)
                            3 -> row[i] = c.getString(i)
                            4 -> row[i] = c.getBlob(i)
                            else -> throw IllegalStateException()
                        }
                    }

                    m.addRow(row)
                }

                m
            }
        }
    }
}

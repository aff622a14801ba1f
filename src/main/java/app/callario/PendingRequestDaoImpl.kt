/*
 * Reads and writes pending_request_entity rows for PendingRequestDao through Room. The queries
 * bind their arguments into a pooled RoomSQLiteQuery, walk the cursor and map each row to a
 * PendingRequestEntity. The writes go through adapter fields built once from the same database,
 * and each runs inside its own transaction. Each method first checks it is not inside a suspending
 * transaction, so every call blocks the calling thread.
 */
package app.callario

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import app.db.util.FtsTriggerUtil
import app.db.util.SqlPlaceholders
import androidx.sqlite.db.SupportSQLiteStatement
import com.melvetro.sync.data.db.dao.PendingRequestDao
import com.melvetro.sync.data.db.entity.PendingRequestEntity

class PendingRequestDaoImpl(@JvmField val database: RoomDatabase) : PendingRequestDao {
    /**
     * Built once with the DAO and reused by insert, insertAll, delete and update; each adapter
     * supplies its SQL through createQuery.
     */
    @JvmField val insertionAdapter: PendingRequestInsertionAdapter = PendingRequestInsertionAdapter(this.database)
    @JvmField val deletionAdapter: PendingRequestDeletionAdapter = PendingRequestDeletionAdapter(this.database)
    @JvmField val updateAdapter: PendingRequestUpdateAdapter = PendingRequestUpdateAdapter(this.database)
    /**
     * Wraps one fixed UPDATE that updateStatus acquires and must hand back with release after
     * every use.
     */
    @JvmField val updateStatusStatement: PendingRequestUpdateStatement = PendingRequestUpdateStatement(this.database)

    /**
     * Returns rows whose requestStatus equals status and whose time lies in (requestId, before],
     * where requestId is compared against time as the exclusive lower bound. For example, with
     * "20" and "50" a time of "30" matches, "20" does not and "50" does. The bind indices follow
     * the placeholder order, not the parameter order, and an empty list comes back when nothing
     * matches.
     */
    override fun getCancelledRequests(before: String, status: String, requestId: String): List<PendingRequestEntity> {
        val roomSqlQuery = RoomSQLiteQuery.acquire("SELECT * FROM pending_request_entity WHERE requestStatus = ? AND time <= ? AND time > ?", 3)
        if (status == null) {
            roomSqlQuery.bindNull(1)
        } else {
            roomSqlQuery.bindString(1, status)
        }
        if (before == null) {
            roomSqlQuery.bindNull(2)
        } else {
            roomSqlQuery.bindString(2, before)
        }
        if (requestId == null) {
            roomSqlQuery.bindNull(3)
        } else {
            roomSqlQuery.bindString(3, requestId)
        }
        this.database.assertNotSuspendingTransaction()
        val query: Cursor = FtsTriggerUtil.queryCopyingWindows(database, roomSqlQuery, false)
        try {
            // Columns are found by name rather than by SELECT * position, and a missing column
            // throws instead of reading the wrong field.
            val requestIdIndex: Int = getColumnIndexOrThrow(query, "requestId")
            val cidIndex: Int = getColumnIndexOrThrow(query, "cid")
            val timeIndex: Int = getColumnIndexOrThrow(query, "time")
            val requestsIndex: Int = getColumnIndexOrThrow(query, "requests")
            val requestStatusIndex: Int = getColumnIndexOrThrow(query, "requestStatus")
            val sdkVersionIndex: Int = getColumnIndexOrThrow(query, "sdkVersion")
            val builderVersionIndex: Int = getColumnIndexOrThrow(query, "builderVersion")
            val result: ArrayList<PendingRequestEntity> = ArrayList<PendingRequestEntity>(query.getCount())
            while (query.moveToNext()) {
                // requestId is read with getInt, so it never comes back null; every other column
                // is checked with isNull, so SQL NULL becomes a Kotlin null.
                val pendingRequestEntity = PendingRequestEntity(
                    query.getInt(requestIdIndex),
                    if (query.isNull(cidIndex)) null else query.getString(cidIndex),
                    if (query.isNull(timeIndex)) null else query.getString(timeIndex),
                    if (query.isNull(requestsIndex)) null else query.getString(requestsIndex),
                    if (query.isNull(requestStatusIndex)) null else query.getString(requestStatusIndex),
                    if (query.isNull(sdkVersionIndex)) null else query.getString(sdkVersionIndex),
                    if (query.isNull(builderVersionIndex)) null else query.getString(builderVersionIndex)
                )
                result.add(pendingRequestEntity)
            }
            return result
        } finally {
            // Runs whether mapping succeeds or throws: the cursor is closed and the query goes
            // back to Room's pool, so it must not be used after this.
            query.close()
            roomSqlQuery.release()
        }
    }

    /**
     * The cast throws ClassCastException for anything but a PendingRequestEntity, before any
     * transaction opens. Only requestId decides which row is deleted.
     */
    override fun delete(item: Any) {
        val pendingRequestEntity: PendingRequestEntity = item as PendingRequestEntity
        this.database.assertNotSuspendingTransaction()
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // work back, leaving the table unchanged.
        this.database.beginTransaction()
        try {
            this.deletionAdapter.handle(pendingRequestEntity)
            this.database.setTransactionSuccessful()
        } finally {
            this.database.endTransaction()
        }
    }

    /**
     * The argument named time is matched against requestStatus; the result is the matching row
     * whose time sorts first.
     */
    override fun fetchRequest(time: String): PendingRequestEntity? {
        val roomSqlQuery = RoomSQLiteQuery.acquire("SELECT * FROM pending_request_entity WHERE requestStatus = ? ORDER BY time ASC LIMIT 1", 1)
        if (time == null) {
            roomSqlQuery.bindNull(1)
        } else {
            roomSqlQuery.bindString(1, time)
        }
        this.database.assertNotSuspendingTransaction()
        val query: Cursor = FtsTriggerUtil.queryCopyingWindows(database, roomSqlQuery, false)
        return try {
            val requestIdIndex: Int = getColumnIndexOrThrow(query, "requestId")
            val cidIndex: Int = getColumnIndexOrThrow(query, "cid")
            val timeIndex: Int = getColumnIndexOrThrow(query, "time")
            val requestsIndex: Int = getColumnIndexOrThrow(query, "requests")
            val requestStatusIndex: Int = getColumnIndexOrThrow(query, "requestStatus")
            val sdkVersionIndex: Int = getColumnIndexOrThrow(query, "sdkVersion")
            val builderVersionIndex: Int = getColumnIndexOrThrow(query, "builderVersion")
            // moveToFirst is false on an empty cursor, which gives the null result; LIMIT 1 means
            // at most one row is mapped.
            if (query.moveToFirst()) {
                PendingRequestEntity(
                    query.getInt(requestIdIndex),
                    if (query.isNull(cidIndex)) null else query.getString(cidIndex),
                    if (query.isNull(timeIndex)) null else query.getString(timeIndex),
                    if (query.isNull(requestsIndex)) null else query.getString(requestsIndex),
                    if (query.isNull(requestStatusIndex)) null else query.getString(requestStatusIndex),
                    if (query.isNull(sdkVersionIndex)) null else query.getString(sdkVersionIndex),
                    if (query.isNull(builderVersionIndex)) null else query.getString(builderVersionIndex)
                )
            } else null
        } finally {
            query.close()
            roomSqlQuery.release()
        }
    }

    /**
     * Sets requestStatus for rows at or before time whose current status is in statuses, the
     * values for the IN clause.
     */
    override fun clearOlderRequests(time: String, requestStatus: String, statuses: List<String?>) {
        this.database.assertNotSuspendingTransaction()
        val stringBuilder = StringBuilder()
        stringBuilder.append("UPDATE pending_request_entity SET requestStatus = ? WHERE time <= ? AND requestStatus IN (")
        // The IN list depends on the size of statuses, so the SQL text changes with each list
        // length and is compiled on every call rather than shared.
        SqlPlaceholders.appendPlaceholders(statuses.size, stringBuilder)
        stringBuilder.append(")")
        this.database.assertNotMainThread()
        this.database.assertNotSuspendingTransaction()
        val statement: SupportSQLiteStatement = this.database.openHelper.writableDatabase
                .compileStatement(stringBuilder.toString())
        if (requestStatus == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, requestStatus)
        }
        if (time == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, time)
        }
        // Indices 1 and 2 hold the new status and time, so statuses bind from 3 upward. For
        // ["PENDING","FAILED"] the values land at 3 and 4, and a null entry binds NULL, which
        // never matches in an IN list.
        var i = 3
        for (status in statuses) {
            if (status == null) {
                statement.bindNull(i)
            } else {
                statement.bindString(i, status)
            }
            i++
        }
        this.database.beginTransaction()
        try {
            statement.executeUpdateDelete()
            this.database.setTransactionSuccessful()
        } finally {
            this.database.endTransaction()
        }
    }

    /**
     * INSERT OR REPLACE means an entity whose key clashes with an existing row replaces that row
     * instead of failing.
     */
    override fun insert(item: Any) {
        val pendingRequestEntity = item as PendingRequestEntity
        this.database.assertNotSuspendingTransaction()
        this.database.beginTransaction()
        try {
            this.insertionAdapter.insert(pendingRequestEntity)
            this.database.setTransactionSuccessful()
        } finally {
            this.database.endTransaction()
        }
    }

    /**
     * All entities go in under one transaction, and the returned row ids follow the order of
     * entities; if any insert throws, none are kept.
     */
    override fun insertAll(entities: List<PendingRequestEntity>): List<Long> {
        this.database.assertNotSuspendingTransaction()
        this.database.beginTransaction()
        return try {
            val insertAndReturnIdsList = this.insertionAdapter.insertAndReturnIdsList(entities)
            this.database.setTransactionSuccessful()
            insertAndReturnIdsList
        } finally {
            this.database.endTransaction()
        }
    }

    /**
     * Rewrites every column of the row whose requestId matches; when no row matches, nothing
     * changes and no error is raised.
     */
    override fun update(item: Any) {
        val pendingRequestEntity: PendingRequestEntity = item as PendingRequestEntity
        this.database.assertNotSuspendingTransaction()
        this.database.beginTransaction()
        try {
            this.updateAdapter.handle(pendingRequestEntity)
            this.database.setTransactionSuccessful()
        } finally {
            this.database.endTransaction()
        }
    }

    /**
     * Changes only requestStatus. Status binds at 1 and requestId at 2, matching the SET and WHERE
     * placeholders.
     */
    override fun updateStatus(requestId: String, status: String) {
        this.database.assertNotSuspendingTransaction()
        val acquire: SupportSQLiteStatement = this.updateStatusStatement.acquire()
        if (status == null) {
            acquire.bindNull(1)
        } else {
            acquire.bindString(1, status)
        }
        if (requestId == null) {
            acquire.bindNull(2)
        } else {
            acquire.bindString(2, requestId)
        }
        // The outer finally returns the shared statement even when the transaction throws, so
        // later calls can acquire it again.
        try {
            this.database.beginTransaction()
            try {
                acquire.executeUpdateDelete()
                this.database.setTransactionSuccessful()
            } finally {
                this.database.endTransaction()
            }
        } finally {
            this.updateStatusStatement.release(acquire)
        }
    }
}

/*
 * Supplies the INSERT OR REPLACE statement and its bindings that PendingRequestDaoImpl uses for
 * insert and insertAll. Room compiles the SQL from createQuery and calls bind once for each
 * entity, filling the seven placeholders in column order.
 */
package app.callario

import com.melvetro.sync.data.db.entity.PendingRequestEntity
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

class PendingRequestInsertionAdapter(database: RoomDatabase) : EntityInsertionAdapter<PendingRequestEntity>(database) {

    override fun createQuery(): String {
        // nullif(?, 0) stores a requestId of 0 as NULL; any other id is written as given, and an
        // existing row with that key is replaced.
        return "INSERT OR REPLACE INTO `pending_request_entity` (`requestId`,`cid`,`time`,`requests`,`requestStatus`,`sdkVersion`,`builderVersion`) VALUES (nullif(?, 0),?,?,?,?,?,?)"
    }

    override fun bind(supportSQLiteStatement: SupportSQLiteStatement, pendingRequestEntity: PendingRequestEntity) {
        supportSQLiteStatement.bindLong(1, pendingRequestEntity.requestId.toLong())
        // Absent fields get bindNull rather than a string, so they are stored as SQL NULL.
        if (pendingRequestEntity.cid == null) supportSQLiteStatement.bindNull(2) else supportSQLiteStatement.bindString(2, pendingRequestEntity.cid)
        if (pendingRequestEntity.time == null) supportSQLiteStatement.bindNull(3) else supportSQLiteStatement.bindString(3, pendingRequestEntity.time)
        if (pendingRequestEntity.requests == null) supportSQLiteStatement.bindNull(4) else supportSQLiteStatement.bindString(4, pendingRequestEntity.requests)
        if (pendingRequestEntity.requestStatus == null) supportSQLiteStatement.bindNull(5) else supportSQLiteStatement.bindString(5, pendingRequestEntity.requestStatus)
        if (pendingRequestEntity.sdkVersion == null) supportSQLiteStatement.bindNull(6) else supportSQLiteStatement.bindString(6, pendingRequestEntity.sdkVersion)
        if (pendingRequestEntity.builderVersion == null) supportSQLiteStatement.bindNull(7) else supportSQLiteStatement.bindString(7, pendingRequestEntity.builderVersion)
    }
}

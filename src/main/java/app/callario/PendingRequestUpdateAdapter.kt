/*
 * Supplies the full-row UPDATE that PendingRequestDaoImpl.update runs. It binds all seven columns
 * from the entity, then binds requestId again as the key. UPDATE OR ABORT makes a constraint
 * violation fail the statement instead of being resolved.
 */
package app.callario

import com.melvetro.sync.data.db.entity.PendingRequestEntity
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

class PendingRequestUpdateAdapter(database: RoomDatabase) : EntityDeletionOrUpdateAdapter<PendingRequestEntity>(database) {

    override fun createQuery(): String {
        return "UPDATE OR ABORT `pending_request_entity` SET `requestId` = ?,`cid` = ?,`time` = ?,`requests` = ?,`requestStatus` = ?,`sdkVersion` = ?,`builderVersion` = ? WHERE `requestId` = ?"
    }

    override fun bind(supportSQLiteStatement: SupportSQLiteStatement, pendingRequestEntity: PendingRequestEntity) {
        // Index 1 sets requestId to the same value that index 8 uses in the WHERE clause, so the
        // row keeps its key.
        supportSQLiteStatement.bindLong(1, pendingRequestEntity.requestId.toLong())
        if (pendingRequestEntity.cid == null) supportSQLiteStatement.bindNull(2) else supportSQLiteStatement.bindString(2, pendingRequestEntity.cid)
        if (pendingRequestEntity.time == null) supportSQLiteStatement.bindNull(3) else supportSQLiteStatement.bindString(3, pendingRequestEntity.time)
        if (pendingRequestEntity.requests == null) supportSQLiteStatement.bindNull(4) else supportSQLiteStatement.bindString(4, pendingRequestEntity.requests)
        if (pendingRequestEntity.requestStatus == null) supportSQLiteStatement.bindNull(5) else supportSQLiteStatement.bindString(5, pendingRequestEntity.requestStatus)
        if (pendingRequestEntity.sdkVersion == null) supportSQLiteStatement.bindNull(6) else supportSQLiteStatement.bindString(6, pendingRequestEntity.sdkVersion)
        if (pendingRequestEntity.builderVersion == null) supportSQLiteStatement.bindNull(7) else supportSQLiteStatement.bindString(7, pendingRequestEntity.builderVersion)
        // Index 8 selects the row; if no row has this requestId, the update changes nothing.
        supportSQLiteStatement.bindLong(8, pendingRequestEntity.requestId.toLong())
    }
}

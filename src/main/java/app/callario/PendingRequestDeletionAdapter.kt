package app.callario

import com.melvetro.sync.data.db.entity.PendingRequestEntity
import roomdb.EntityWriteAdapter
import roomdb.SupportDatabase
import app.sqlite.SqlStatement

/**
 * Deletes by requestId only. The entity's other fields are ignored.
 */
class PendingRequestDeletionAdapter(database: SupportDatabase?) : EntityWriteAdapter(database, 0) {

    override fun createQuery(): String {
        return "DELETE FROM `pending_request_entity` WHERE `requestId` = ?"
    }

    override fun bind(supportSQLiteStatement: SqlStatement, pendingRequestEntity: Any) {
        // An entity whose requestId matches no row deletes nothing.
        supportSQLiteStatement.bindLong(1, (pendingRequestEntity as PendingRequestEntity).requestId.toLong())
    }
}

/*
 * Deletes a pending_request_entity row by key for PendingRequestDaoImpl.delete, binding only the
 * entity's requestId as a long.
 */
package app.callario

import com.melvetro.sync.data.db.entity.PendingRequestEntity
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

class PendingRequestDeletionAdapter(database: RoomDatabase) : EntityDeletionOrUpdateAdapter<PendingRequestEntity>(database) {

    override fun createQuery(): String {
        return "DELETE FROM `pending_request_entity` WHERE `requestId` = ?"
    }

    /**
     * Other fields are ignored; a requestId that matches no row deletes nothing.
     */
    override fun bind(supportSQLiteStatement: SupportSQLiteStatement, pendingRequestEntity: PendingRequestEntity) {
        supportSQLiteStatement.bindLong(1, pendingRequestEntity.requestId.toLong())
    }
}

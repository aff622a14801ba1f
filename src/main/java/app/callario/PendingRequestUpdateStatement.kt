/*
 * Holds the single-column status UPDATE that PendingRequestDaoImpl.updateStatus reuses, binding
 * status first and requestId second.
 */
package app.callario

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class PendingRequestUpdateStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {

    override fun createQuery(): String {
        return "UPDATE pending_request_entity SET requestStatus = ? WHERE requestId = ?"
    }
}

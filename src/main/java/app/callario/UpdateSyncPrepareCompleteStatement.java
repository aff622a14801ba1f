/*
 * Supplies the UPDATE that writes syncState and syncDataPrepareCompleteTime together for one
 * syncId, bound in that order with syncId third.
 */
package app.callario;

import androidx.annotation.NonNull;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateSyncPrepareCompleteStatement extends SharedSQLiteStatement {
    public UpdateSyncPrepareCompleteStatement(RoomDatabase database) {
        super(database);
    }

    @NonNull
    @Override
    public final String createQuery() {
        return "UPDATE sync_request_entity SET syncState = ?, syncDataPrepareCompleteTime = ? WHERE syncId = ?";
    }
}

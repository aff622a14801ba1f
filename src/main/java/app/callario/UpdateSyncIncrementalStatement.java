/*
 * Supplies the UPDATE that sets isSyncIncremental on the rows with a given syncId; the value binds
 * first and the syncId second.
 */
package app.callario;

import androidx.annotation.NonNull;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateSyncIncrementalStatement extends SharedSQLiteStatement {
    public UpdateSyncIncrementalStatement(RoomDatabase database) {
        super(database);
    }

    @NonNull
    @Override
    public final String createQuery() {
        return "UPDATE sync_request_entity SET isSyncIncremental = ? WHERE syncId = ?";
    }
}

/*
 * Supplies the UPDATE that writes syncState and syncTime together for one syncId; syncTime is the
 * column the latest-sync queries sort by.
 */
package app.callario;

import androidx.annotation.NonNull;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateSyncTimeStatement extends SharedSQLiteStatement {
    public UpdateSyncTimeStatement(RoomDatabase database) {
        super(database);
    }

    @NonNull
    @Override
    public final String createQuery() {
        return "UPDATE sync_request_entity SET syncState = ?, syncTime = ? WHERE syncId = ?";
    }
}

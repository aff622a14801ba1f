/*
 * Supplies the UPDATE that changes syncState alone on the rows with a given syncId, with the value
 * bound first and syncId second.
 */
package app.callario;

import androidx.annotation.NonNull;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateSyncStateStatement extends SharedSQLiteStatement {
    public UpdateSyncStateStatement(RoomDatabase database) {
        super(database);
    }

    @NonNull
    @Override
    public final String createQuery() {
        return "UPDATE sync_request_entity SET syncState = ? WHERE syncId = ?";
    }
}

/*
 * Supplies the UPDATE that writes syncState and errorMessage together on the rows with one syncId,
 * which binds third.
 */
package app.callario;

import androidx.annotation.NonNull;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateErrorMessageStatement extends SharedSQLiteStatement {
    public UpdateErrorMessageStatement(RoomDatabase database) {
        super(database);
    }

    @NonNull
    @Override
    public final String createQuery() {
        return "UPDATE sync_request_entity SET syncState = ?, errorMessage = ? WHERE syncId = ?";
    }
}

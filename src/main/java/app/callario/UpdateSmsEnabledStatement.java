/*
 * Supplies the UPDATE that sets only isSMSEnabled on the rows with a given syncId; position 1 is
 * the value and position 2 the syncId.
 */
package app.callario;

import androidx.annotation.NonNull;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateSmsEnabledStatement extends SharedSQLiteStatement {
    public UpdateSmsEnabledStatement(RoomDatabase database) {
        super(database);
    }

    @NonNull
    @Override
    public final String createQuery() {
        return "UPDATE sync_request_entity SET isSMSEnabled = ? WHERE syncId = ?";
    }
}

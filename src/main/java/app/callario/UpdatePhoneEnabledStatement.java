/*
 * Supplies the UPDATE that sets only isPhoneEnabled on the rows with a given syncId; position 1 is
 * the value and position 2 the syncId.
 */
package app.callario;

import androidx.annotation.NonNull;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdatePhoneEnabledStatement extends SharedSQLiteStatement {
    public UpdatePhoneEnabledStatement(RoomDatabase database) {
        super(database);
    }

    @NonNull
    @Override
    public final String createQuery() {
        return "UPDATE sync_request_entity SET isPhoneEnabled = ? WHERE syncId = ?";
    }
}

/*
 * Supplies the UPDATE that sets isPhoneEnabled, deviceId and ipAddress on the rows with one
 * syncId, bound in that order with syncId fourth.
 */
package app.callario;

import androidx.annotation.NonNull;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateDeviceDetailStatement extends SharedSQLiteStatement {
    public UpdateDeviceDetailStatement(RoomDatabase database) {
        super(database);
    }

    @NonNull
    @Override
    public final String createQuery() {
        return "UPDATE sync_request_entity SET isPhoneEnabled = ?, deviceId = ?, ipAddress = ? WHERE syncId = ?";
    }
}

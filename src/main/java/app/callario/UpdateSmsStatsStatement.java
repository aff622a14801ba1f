/*
 * Supplies the UPDATE that sets isSMSEnabled, numSms, numSyncSms and smsSyncTime in one statement,
 * with the WHERE syncId as the fifth placeholder.
 */
package app.callario;

import androidx.annotation.NonNull;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateSmsStatsStatement extends SharedSQLiteStatement {
    public UpdateSmsStatsStatement(RoomDatabase database) {
        super(database);
    }

    @NonNull
    @Override
    public final String createQuery() {
        return "UPDATE sync_request_entity SET isSMSEnabled = ?, numSms = ?, numSyncSms = ?, smsSyncTime = ? WHERE syncId = ?";
    }
}

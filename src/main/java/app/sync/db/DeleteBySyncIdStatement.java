/*
 * Holds the reusable statement that deletes every info_app_entity row with a given syncId, which
 * callers bind at index 1 before each run.
 */
package app.sync.db;

import androidx.annotation.NonNull;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteBySyncIdStatement extends SharedSQLiteStatement {

    public DeleteBySyncIdStatement(RoomDatabase supportDatabase) {
        super(supportDatabase);
    }

    @Override
    @NonNull
    public final String createQuery() {
        return "DELETE FROM info_app_entity WHERE syncId = ?";
    }
}

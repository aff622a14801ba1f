/*
 * Holds the reusable statement that empties info_app_entity; it takes no parameters, and callers
 * acquire and release it around each run.
 */
package app.sync.db;

import androidx.annotation.NonNull;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllStatement extends SharedSQLiteStatement {

    public DeleteAllStatement(RoomDatabase supportDatabase) {
        super(supportDatabase);
    }

    @Override
    @NonNull
    public final String createQuery() {
        return "DELETE FROM info_app_entity";
    }
}

/*
 * Deletes sync_request_entity rows by syncId: bind() puts the entity's syncId into the single
 * placeholder, and Room runs the DELETE for each entity it is handed.
 */
package app.callario;

import androidx.annotation.NonNull;

import com.melvetro.sync.data.db.entity.SyncRequestEntity;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class SyncRequestDeletionAdapter extends EntityDeletionOrUpdateAdapter<SyncRequestEntity> {
    public SyncRequestDeletionAdapter(RoomDatabase database) {
        super(database);
    }

    @NonNull
    @Override
    public final String createQuery() {
        return "DELETE FROM `sync_request_entity` WHERE `syncId` = ?";
    }

    @Override
    public final void bind(@NonNull SupportSQLiteStatement stmt, @NonNull SyncRequestEntity entity) {
        // A null syncId binds SQL NULL, which matches no row, so nothing is deleted.
        if (entity.getSyncId() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, entity.getSyncId());
        }
    }
}

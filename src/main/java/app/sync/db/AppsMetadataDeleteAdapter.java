/*
 * Builds the delete statement for an AppsSyncMetadataEntity, keyed on syncId alone.
 */
package app.sync.db;

import androidx.annotation.NonNull;

import com.melvetro.sync.apps.data.db.entity.AppsSyncMetadataEntity;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class AppsMetadataDeleteAdapter extends EntityDeletionOrUpdateAdapter<AppsSyncMetadataEntity> {

    public AppsMetadataDeleteAdapter(RoomDatabase supportDatabase) {
        super(supportDatabase);
    }

    @Override
    @NonNull
    public final String createQuery() {
        return "DELETE FROM `sync_apps_metadata` WHERE `syncId` = ?";
    }

    @Override
    public final void bind(@NonNull SupportSQLiteStatement statement, @NonNull AppsSyncMetadataEntity syncMetadataEntity) {

        // Only syncId is bound, so the entity's other fields play no part in which rows go. A null
        // syncId binds NULL, which never matches, so nothing is deleted.
        if (syncMetadataEntity.getSyncId() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, syncMetadataEntity.getSyncId());
        }
    }
}

/*
 * Supplies the update statement for AppsSyncMetadataEntity. Indexes 1 to 6 carry the new value of
 * every column, and index 7 carries the syncId that picks the rows. The new syncId and the
 * matching one come from the same entity, so syncId is written back unchanged and cannot be
 * altered through this adapter.
 */
package app.sync.db;

import androidx.annotation.NonNull;

import com.melvetro.sync.apps.data.db.entity.AppsSyncMetadataEntity;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class AppsMetadataUpdateAdapter extends EntityDeletionOrUpdateAdapter<AppsSyncMetadataEntity> {

    public AppsMetadataUpdateAdapter(RoomDatabase supportDatabase) {
        super(supportDatabase);
    }

    @Override
    @NonNull
    public final String createQuery() {
        // OR ABORT stops this statement and undoes its changes on a constraint violation; matching
        // no row is not an error.
        return "UPDATE OR ABORT `sync_apps_metadata` SET `cid` = ?,`syncId` = ?,`numApps` = ?,`appSyncTime` = ?,`syncState` = ?,`errorMessage` = ? WHERE `syncId` = ?";
    }

    @Override
    public final void bind(@NonNull SupportSQLiteStatement statement, @NonNull AppsSyncMetadataEntity metadataEntity) {

        if (metadataEntity.getCid() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, metadataEntity.getCid());
        }

        if (metadataEntity.getSyncId() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, metadataEntity.getSyncId());
        }

        if (metadataEntity.getNumApps() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, metadataEntity.getNumApps());
        }

        if (metadataEntity.getAppSyncTime() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, metadataEntity.getAppSyncTime());
        }

        if (metadataEntity.getSyncState() == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, metadataEntity.getSyncState());
        }

        if (metadataEntity.getErrorMessage() == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, metadataEntity.getErrorMessage());
        }

        // The WHERE value repeats the entity's syncId; a null binds NULL, which matches no row, so
        // nothing is updated.
        if (metadataEntity.getSyncId() == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, metadataEntity.getSyncId());
        }
    }
 }

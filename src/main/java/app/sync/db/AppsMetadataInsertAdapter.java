/*
 * Supplies the insert statement for AppsSyncMetadataEntity and copies its six fields into the
 * parameters as text or NULL. With OR REPLACE, a new row that collides with an existing one on a
 * unique or primary key replaces it, so a second insert for the same key overwrites the earlier
 * metadata.
 */
package app.sync.db;

import androidx.annotation.NonNull;

import com.melvetro.sync.apps.data.db.entity.AppsSyncMetadataEntity;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class AppsMetadataInsertAdapter extends EntityInsertionAdapter<AppsSyncMetadataEntity> {

    public AppsMetadataInsertAdapter(RoomDatabase supportDatabase) {
        super(supportDatabase);
    }

    @Override
    @NonNull
    public final String createQuery() {
        // Every column is written, so a null field such as errorMessage stores NULL even when it
        // replaces a row that had a value.
        return "INSERT OR REPLACE INTO `sync_apps_metadata` (`cid`,`syncId`,`numApps`,`appSyncTime`,`syncState`,`errorMessage`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final void bind(@NonNull SupportSQLiteStatement statement, @NonNull AppsSyncMetadataEntity metadataEntity) {
        // Bind indexes 1 to 6 follow the column order in the SQL above. Null fields are bound with
        // bindNull, all others with bindString.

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

        // numApps is carried and bound as a string, like every other field here.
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
    }
}

/*
 * Builds the delete statement for one AppInfoEntity, matching rows on both syncId and pkgName.
 */
package app.sync.db;

import androidx.annotation.NonNull;

import com.melvetro.sync.apps.data.db.entity.AppInfoEntity;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class AppInfoDeleteAdapter extends EntityDeletionOrUpdateAdapter<AppInfoEntity> {

    public AppInfoDeleteAdapter(RoomDatabase supportDatabase) {
        super(supportDatabase);
    }

    @Override
    @NonNull
    public final String createQuery() {
        // Both keys must match, so a row with the same syncId but another pkgName stays.
        return "DELETE FROM `info_app_entity` WHERE `syncId` = ? AND `pkgName` = ?";
    }

    @Override
    public final void bind(@NonNull SupportSQLiteStatement statement, @NonNull AppInfoEntity appInfo) {
        // A null syncId or pkgName binds SQL NULL, which never compares equal, so such an entity
        // deletes no rows.
        if (appInfo.getSyncId() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, appInfo.getSyncId());
        }
        if (appInfo.getPkgName() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, appInfo.getPkgName());
        }
    }
}

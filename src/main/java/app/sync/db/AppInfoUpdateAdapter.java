/*
 * Supplies the update statement for AppInfoEntity. Indexes 1 to 9 carry the new value of every
 * column, and indexes 10 and 11 carry the syncId and pkgName that pick the row. Both groups come
 * from the same entity, so an update rewrites the other fields of the matching row and writes
 * syncId and pkgName back unchanged. A row cannot be moved to a new key through this adapter.
 */
package app.sync.db;

import androidx.annotation.NonNull;

import com.melvetro.sync.apps.data.db.entity.AppInfoEntity;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class AppInfoUpdateAdapter extends EntityDeletionOrUpdateAdapter<AppInfoEntity> {

    public AppInfoUpdateAdapter(RoomDatabase supportDatabase) {
        super(supportDatabase);
    }

    @Override
    @NonNull
    public final String createQuery() {
        // OR ABORT makes a constraint violation stop this statement and undo its changes; a WHERE
        // that matches nothing is not an error.
        return "UPDATE OR ABORT `info_app_entity` SET `cid` = ?,`syncId` = ?,`pkgName` = ?,`name` = ?,`applicationPath` = ?,`versionCode` = ?,`versionName` = ?,`installTime` = ?,`lastUpdateTime` = ? WHERE `syncId` = ? AND `pkgName` = ?";
    }

    @Override
    public final void bind(@NonNull SupportSQLiteStatement statement, @NonNull AppInfoEntity appInfo) {
        if (appInfo.getCid() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, appInfo.getCid());
        }
        if (appInfo.getSyncId() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, appInfo.getSyncId());
        }
        if (appInfo.getPkgName() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, appInfo.getPkgName());
        }
        if (appInfo.getName() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, appInfo.getName());
        }
        if (appInfo.getApplicationPath() == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, appInfo.getApplicationPath());
        }
        if (appInfo.getVersionCode() == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, appInfo.getVersionCode());
        }
        if (appInfo.getVersionName() == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, appInfo.getVersionName());
        }
        if (appInfo.getInstallTime() == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, appInfo.getInstallTime());
        }
        if (appInfo.getLastUpdateTime() == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, appInfo.getLastUpdateTime());
        }
        // The WHERE values repeat the entity's syncId and pkgName, so syncId s1 with pkgName p1
        // updates only the row keyed s1, p1; with either one null, the WHERE never matches and
        // nothing is updated.
        if (appInfo.getSyncId() == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, appInfo.getSyncId());
        }
        if (appInfo.getPkgName() == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, appInfo.getPkgName());
        }
    }
}

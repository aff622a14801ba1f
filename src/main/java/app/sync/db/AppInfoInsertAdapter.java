/*
 * Supplies the insert statement for AppInfoEntity and copies the entity's nine fields into its
 * parameters as text or NULL. With OR REPLACE, an insert that collides with an existing row on a
 * unique or primary key deletes that row and writes the new one. This lets the DAO's insert act as
 * an upsert.
 */
package app.sync.db;

import androidx.annotation.NonNull;

import com.melvetro.sync.apps.data.db.entity.AppInfoEntity;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class AppInfoInsertAdapter extends EntityInsertionAdapter<AppInfoEntity> {

    public AppInfoInsertAdapter(RoomDatabase supportDatabase) {
        super(supportDatabase);
    }

    @Override
    @NonNull
    public final String createQuery() {
        // All nine columns are written, so a field left null in the entity stores NULL even when
        // it replaces a row that had a value.
        return "INSERT OR REPLACE INTO `info_app_entity` (`cid`,`syncId`,`pkgName`,`name`,`applicationPath`,`versionCode`,`versionName`,`installTime`,`lastUpdateTime`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(@NonNull SupportSQLiteStatement statement, @NonNull AppInfoEntity appInfo) {
        // Bind indexes 1 to 9 follow the column order in the SQL above. Adding or reordering a
        // column means renumbering every bind here.
        // Null fields are bound with bindNull and all other values with bindString.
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
            // Index 9 fills the last of the nine placeholders; the statement has no parameter
            // beyond it.
            statement.bindString(9, appInfo.getLastUpdateTime());
        }
    }
}

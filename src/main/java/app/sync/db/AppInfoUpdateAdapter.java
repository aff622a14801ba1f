package app.sync.db;

import androidx.annotation.NonNull;

import com.melvetro.sync.apps.data.db.entity.AppInfoEntity;

import r2.d_2;
import r2.m_2;

import app.sqlite.f_2;

public final class AppInfoUpdateAdapter extends d_2{

    public AppInfoUpdateAdapter(m_2 supportDatabase) {
        super(supportDatabase, 0);
    }

    @Override
    @NonNull
    public final String b() {
        // UPDATE OR ABORT undoes this statement's changes on a constraint violation. An entity
        // with no matching row changes nothing and raises no error.
        return "UPDATE OR ABORT `info_app_entity` SET `cid` = ?,`syncId` = ?,`pkgName` = ?,`name` = ?,`applicationPath` = ?,`versionCode` = ?,`versionName` = ?,`installTime` = ?,`lastUpdateTime` = ? WHERE `syncId` = ? AND `pkgName` = ?";
    }

    @Override
    public final void d(@NonNull f_2 statement, @NonNull Object entity) {
        AppInfoEntity appInfo = (AppInfoEntity) entity;
        // Indexes 1 to 9 fill the SET list in column order; 10 and 11 fill the WHERE clause.
        if (appInfo.getCid() == null) {
            statement.w0(1);
        } else {
            statement.y(1, appInfo.getCid());
        }
        if (appInfo.getSyncId() == null) {
            statement.w0(2);
        } else {
            statement.y(2, appInfo.getSyncId());
        }
        if (appInfo.getPkgName() == null) {
            statement.w0(3);
        } else {
            statement.y(3, appInfo.getPkgName());
        }
        if (appInfo.getName() == null) {
            statement.w0(4);
        } else {
            statement.y(4, appInfo.getName());
        }
        if (appInfo.getApplicationPath() == null) {
            statement.w0(5);
        } else {
            statement.y(5, appInfo.getApplicationPath());
        }
        if (appInfo.getVersionCode() == null) {
            statement.w0(6);
        } else {
            statement.y(6, appInfo.getVersionCode());
        }
        if (appInfo.getVersionName() == null) {
            statement.w0(7);
        } else {
            statement.y(7, appInfo.getVersionName());
        }
        if (appInfo.getInstallTime() == null) {
            statement.w0(8);
        } else {
            statement.y(8, appInfo.getInstallTime());
        }
        if (appInfo.getLastUpdateTime() == null) {
            statement.w0(9);
        } else {
            statement.y(9, appInfo.getLastUpdateTime());
        }
        // The WHERE values come from the same entity as the SET values, so the row is found by the
        // entity's current syncId and pkgName. Changing either key field through this update never
        // reaches the old row.
        if (appInfo.getSyncId() == null) {
            statement.w0(10);
        } else {
            statement.y(10, appInfo.getSyncId());
        }
        if (appInfo.getPkgName() == null) {
            statement.w0(11);
        } else {
            statement.y(11, appInfo.getPkgName());
        }
    }
}

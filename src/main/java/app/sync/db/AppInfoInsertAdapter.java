package app.sync.db;

import androidx.annotation.NonNull;

import com.melvetro.sync.apps.data.db.entity.AppInfoEntity;

import r2.d_2;
import r2.m_2;

import app.sqlite.f_2;

public final class AppInfoInsertAdapter extends d_2 {

    public AppInfoInsertAdapter(m_2 supportDatabase) {
        super(supportDatabase, 1);
    }

    @Override
    @NonNull
    public final String b() {
        // On a unique or primary key conflict, INSERT OR REPLACE deletes the old row and inserts
        // this one instead of failing.
        return "INSERT OR REPLACE INTO `info_app_entity` (`cid`,`syncId`,`pkgName`,`name`,`applicationPath`,`versionCode`,`versionName`,`installTime`,`lastUpdateTime`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void d(@NonNull f_2 statement, @NonNull Object entity) {
        // Bind indexes 1 to 9 follow the column order in the SQL above. Adding or reordering a
        // column means renumbering every bind here.
        AppInfoEntity appInfo = (AppInfoEntity) entity;
        // Null fields are bound with w0 and all other values with y.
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
    }
}

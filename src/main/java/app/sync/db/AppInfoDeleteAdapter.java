package app.sync.db;

import androidx.annotation.NonNull;

import com.melvetro.sync.apps.data.db.entity.AppInfoEntity;

import r2.d_2;
import r2.m_2;

import app.sqlite.f_2;

public final class AppInfoDeleteAdapter extends d_2 {

    public AppInfoDeleteAdapter(m_2 supportDatabase) {
        super(supportDatabase, 0);
    }

    @Override
    @NonNull
    public final String b() {
        // A row is deleted only when both syncId and pkgName match. A null in either field matches
        // nothing.
        return "DELETE FROM `info_app_entity` WHERE `syncId` = ? AND `pkgName` = ?";
    }

    @Override
    public final void d(@NonNull f_2 statement, @NonNull Object entity) {
        AppInfoEntity appInfo = (AppInfoEntity) entity;
        if (appInfo.getSyncId() == null) {
            statement.w0(1);
        } else {
            statement.y(1, appInfo.getSyncId());
        }
        if (appInfo.getPkgName() == null) {
            statement.w0(2);
        } else {
            statement.y(2, appInfo.getPkgName());
        }
    }
}

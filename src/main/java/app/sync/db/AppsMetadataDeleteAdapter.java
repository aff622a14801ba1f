package app.sync.db;

import androidx.annotation.NonNull;

import com.melvetro.sync.apps.data.db.entity.AppsSyncMetadataEntity;

import r2.d_2;
import r2.m_2;

import app.sqlite.f_2;

public final class AppsMetadataDeleteAdapter extends d_2 {

    public AppsMetadataDeleteAdapter(m_2 supportDatabase) {
        super(supportDatabase, 0);
    }

    @Override
    @NonNull
    public final String b() {
        // Deletes by syncId alone. A null syncId matches no row, so nothing is removed.
        return "DELETE FROM `sync_apps_metadata` WHERE `syncId` = ?";
    }

    @Override
    public final void d(@NonNull f_2 statement, @NonNull Object entity) {
        AppsSyncMetadataEntity syncMetadataEntity = (AppsSyncMetadataEntity) entity;

        if (syncMetadataEntity.getSyncId() == null) {
            statement.w0(1);
        } else {
            statement.y(1, syncMetadataEntity.getSyncId());
        }
    }
}

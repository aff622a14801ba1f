package app.sync.db;

import androidx.annotation.NonNull;

import com.melvetro.sync.apps.data.db.entity.AppsSyncMetadataEntity;

import r2.d_2;
import r2.m_2;

import app.sqlite.f_2;

public final class AppsMetadataUpdateAdapter extends d_2 {

    public AppsMetadataUpdateAdapter(m_2 supportDatabase) {
        super(supportDatabase, 0);
    }

    @Override
    @NonNull
    public final String b() {
        // UPDATE OR ABORT undoes this statement's changes on a constraint violation. A syncId with
        // no row updates nothing.
        return "UPDATE OR ABORT `sync_apps_metadata` SET `cid` = ?,`syncId` = ?,`numApps` = ?,`appSyncTime` = ?,`syncState` = ?,`errorMessage` = ? WHERE `syncId` = ?";
    }

    @Override
    public final void d(@NonNull f_2 statement, @NonNull Object entity) {
        AppsSyncMetadataEntity metadataEntity = (AppsSyncMetadataEntity) entity;

        if (metadataEntity.getCid() == null) {
            statement.w0(1);
        } else {
            statement.y(1, metadataEntity.getCid());
        }

        if (metadataEntity.getSyncId() == null) {
            statement.w0(2);
        } else {
            statement.y(2, metadataEntity.getSyncId());
        }

        if (metadataEntity.getNumApps() == null) {
            statement.w0(3);
        } else {
            statement.y(3, metadataEntity.getNumApps());
        }

        if (metadataEntity.getAppSyncTime() == null) {
            statement.w0(4);
        } else {
            statement.y(4, metadataEntity.getAppSyncTime());
        }

        if (metadataEntity.getSyncState() == null) {
            statement.w0(5);
        } else {
            statement.y(5, metadataEntity.getSyncState());
        }

        if (metadataEntity.getErrorMessage() == null) {
            statement.w0(6);
        } else {
            statement.y(6, metadataEntity.getErrorMessage());
        }

        // Index 7 repeats syncId for the WHERE clause. The row is found by the entity's current
        // syncId, so syncId itself cannot be changed this way.
        if (metadataEntity.getSyncId() == null) {
            statement.w0(7);
        } else {
            statement.y(7, metadataEntity.getSyncId());
        }
    }
 }

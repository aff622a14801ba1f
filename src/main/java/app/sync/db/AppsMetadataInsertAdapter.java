package app.sync.db;

import androidx.annotation.NonNull;

import com.melvetro.sync.apps.data.db.entity.AppsSyncMetadataEntity;

import r2.d_2;
import r2.m_2;

import app.sqlite.f_2;

public final class AppsMetadataInsertAdapter extends d_2 {

    public AppsMetadataInsertAdapter(m_2 supportDatabase) {
        super(supportDatabase, 1);
    }

    @Override
    @NonNull
    public final String b() {
        // INSERT OR REPLACE overwrites a row with a conflicting key instead of failing.
        return "INSERT OR REPLACE INTO `sync_apps_metadata` (`cid`,`syncId`,`numApps`,`appSyncTime`,`syncState`,`errorMessage`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final void d(@NonNull f_2 statement, @NonNull Object entity) {
        // Bind indexes 1 to 6 follow the column order in the SQL above. Null fields are bound with
        // w0, all others with y.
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
    }
}

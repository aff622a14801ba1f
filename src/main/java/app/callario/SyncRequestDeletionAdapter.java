package app.callario;

import androidx.annotation.NonNull;

import com.melvetro.sync.data.db.entity.SyncRequestEntity;

import r2.d_2;
import r2.m_2;

import app.sqlite.f_2;

public final class SyncRequestDeletionAdapter extends d_2 {
    public SyncRequestDeletionAdapter(m_2 database) {
        super(database, 0);
    }

    @NonNull
    @Override
    public final String b() {
        // Only syncId is bound, so every row with that syncId is removed whatever the entity's
        // other fields hold.
        return "DELETE FROM `sync_request_entity` WHERE `syncId` = ?";
    }

    @Override
    public final void d(@NonNull f_2 stmt, @NonNull Object value) {
        final SyncRequestEntity entity = (SyncRequestEntity) value;
        if (entity.getSyncId() == null) {
            stmt.w0(1);
        } else {
            stmt.y(1, entity.getSyncId());
        }
    }
}

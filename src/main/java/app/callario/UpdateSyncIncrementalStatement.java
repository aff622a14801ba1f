package app.callario;

import androidx.annotation.NonNull;

import r2.m_2;
import r2.q_2;

public final class UpdateSyncIncrementalStatement extends q_2 {
    public UpdateSyncIncrementalStatement(m_2 database) {
        super(database);
    }

    @NonNull
    @Override
    public final String b() {
        // Placeholders are isSyncIncremental, then syncId. No other column changes here.
        return "UPDATE sync_request_entity SET isSyncIncremental = ? WHERE syncId = ?";
    }
}

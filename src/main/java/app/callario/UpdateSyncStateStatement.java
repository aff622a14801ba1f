package app.callario;

import androidx.annotation.NonNull;

import r2.m_2;
import r2.q_2;

public final class UpdateSyncStateStatement extends q_2 {
    public UpdateSyncStateStatement(m_2 database) {
        super(database);
    }

    @NonNull
    @Override
    public final String b() {
        // Changes only syncState. errorMessage and all time columns stay unchanged.
        return "UPDATE sync_request_entity SET syncState = ? WHERE syncId = ?";
    }
}

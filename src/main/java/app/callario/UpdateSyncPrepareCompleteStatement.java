package app.callario;

import androidx.annotation.NonNull;

import r2.m_2;
import r2.q_2;

public final class UpdateSyncPrepareCompleteStatement extends q_2 {
    public UpdateSyncPrepareCompleteStatement(m_2 database) {
        super(database);
    }

    @NonNull
    @Override
    public final String b() {
        // Placeholders in order are syncState, syncDataPrepareCompleteTime, syncId. Callers must
        // bind in exactly this order.
        return "UPDATE sync_request_entity SET syncState = ?, syncDataPrepareCompleteTime = ? WHERE syncId = ?";
    }
}

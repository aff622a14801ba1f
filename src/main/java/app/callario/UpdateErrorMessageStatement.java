package app.callario;

import androidx.annotation.NonNull;

import r2.m_2;
import r2.q_2;

public final class UpdateErrorMessageStatement extends q_2 {
    public UpdateErrorMessageStatement(m_2 database) {
        super(database);
    }

    @NonNull
    @Override
    public final String b() {
        // Placeholders in order are syncState, errorMessage, syncId. Callers must bind in this
        // order.
        return "UPDATE sync_request_entity SET syncState = ?, errorMessage = ? WHERE syncId = ?";
    }
}

package app.callario;

import androidx.annotation.NonNull;

import r2.m_2;
import r2.q_2;

public final class UpdateSmsEnabledStatement extends q_2 {
    public UpdateSmsEnabledStatement(m_2 database) {
        super(database);
    }

    @NonNull
    @Override
    public final String b() {
        // Placeholders are isSMSEnabled, then syncId. Other columns stay unchanged.
        return "UPDATE sync_request_entity SET isSMSEnabled = ? WHERE syncId = ?";
    }
}

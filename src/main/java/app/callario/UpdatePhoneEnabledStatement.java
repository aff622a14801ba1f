package app.callario;

import androidx.annotation.NonNull;

import r2.m_2;
import r2.q_2;

public final class UpdatePhoneEnabledStatement extends q_2 {
    public UpdatePhoneEnabledStatement(m_2 database) {
        super(database);
    }

    @NonNull
    @Override
    public final String b() {
        // Placeholders are isPhoneEnabled, then syncId. Other columns stay as they are.
        return "UPDATE sync_request_entity SET isPhoneEnabled = ? WHERE syncId = ?";
    }
}

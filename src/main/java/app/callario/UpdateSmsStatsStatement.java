package app.callario;

import androidx.annotation.NonNull;

import r2.m_2;
import r2.q_2;

public final class UpdateSmsStatsStatement extends q_2 {
    public UpdateSmsStatsStatement(m_2 database) {
        super(database);
    }

    @NonNull
    @Override
    public final String b() {
        // The order is isSMSEnabled, numSms, numSyncSms, smsSyncTime, syncId. The caller's
        // parameters are reordered to match.
        return "UPDATE sync_request_entity SET isSMSEnabled = ?, numSms = ?, numSyncSms = ?, smsSyncTime = ? WHERE syncId = ?";
    }
}

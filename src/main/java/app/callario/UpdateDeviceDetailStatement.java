package app.callario;

import androidx.annotation.NonNull;

import r2.m_2;
import r2.q_2;

public final class UpdateDeviceDetailStatement extends q_2 {
    public UpdateDeviceDetailStatement(m_2 database) {
        super(database);
    }

    @NonNull
    @Override
    public final String b() {
        // The order is isPhoneEnabled, deviceId, ipAddress, syncId. This overlaps the
        // isPhoneEnabled-only statement.
        return "UPDATE sync_request_entity SET isPhoneEnabled = ?, deviceId = ?, ipAddress = ? WHERE syncId = ?";
    }
}

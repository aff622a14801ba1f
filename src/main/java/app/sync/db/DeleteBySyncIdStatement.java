package app.sync.db;

import androidx.annotation.NonNull;

import r2.m_2;
import r2.q_2;

/**
 * Removes every app row for one syncId; deleteDataOf binds parameter 1.
 */
public final class DeleteBySyncIdStatement extends q_2 {

    public DeleteBySyncIdStatement(m_2 supportDatabase) {
        super(supportDatabase);
    }

    @Override
    @NonNull
    public final String b() {
        return "DELETE FROM info_app_entity WHERE syncId = ?";
    }
}

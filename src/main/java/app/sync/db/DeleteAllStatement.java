package app.sync.db;

import androidx.annotation.NonNull;

import r2.m_2;
import r2.q_2;

/**
 * Empties info_app_entity and takes no parameters; deleteAll uses it.
 */
public final class DeleteAllStatement extends q_2 {

    public DeleteAllStatement(m_2 supportDatabase) {
        super(supportDatabase);
    }

    @Override
    @NonNull
    public final String b() {
        return "DELETE FROM info_app_entity";
    }
}

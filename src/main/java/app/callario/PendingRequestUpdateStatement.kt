package app.callario

import roomdb.RolloutGate
import roomdb.SupportDatabase

class PendingRequestUpdateStatement(database: SupportDatabase?) : RolloutGate(database) {

    /**
     * Callers bind status at 1 and requestId at 2.
     */
    override fun createQuery(): String {
        return "UPDATE pending_request_entity SET requestStatus = ? WHERE requestId = ?"
    }
}

/*
 * Sentinel symbols naming the fixed states of CancellableContinuationImpl, compared by identity.
 */
package cancellation

import base.Symbol

object ContinuationStates {
    @JvmField
    val stateReg = Symbol("STATE_REG")
    @JvmField
    val stateCompleted = Symbol("STATE_COMPLETED")
    @JvmField
    val stateCancelled = Symbol("STATE_CANCELLED")

}

package analytics

import uk.a0_2

object DefaultHolder {
    /**
     * Captures a0_2.a once, on first access to DefaultHolder; a later reassignment is not seen
     * here.
     */
    val instance: a0_2 = a0_2.a
}

/*
 * Marks one throwable as suppressed by another through a reflectively found Throwable method, and
 * does nothing when that lookup found none.
 */
package exception.bridge

internal open class SuppressionBridge {

    /**
     * The lookup runs once, when the holder is first touched, and every later call reuses that
     * cached result.
     */
    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        SuppressedMethodHolder
                .addSuppressedMethod
                ?.invoke(cause, exception)
    }

    private object SuppressedMethodHolder {
        // Throwable.addSuppressed(Throwable), looked up reflectively; null where the runtime lacks it.
        val addSuppressedMethod = Throwable::class.java
            .methods
            .firstOrNull { it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java }
    }
}

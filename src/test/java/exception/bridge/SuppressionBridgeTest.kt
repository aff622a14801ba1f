package exception.bridge

import org.junit.Assert.assertArrayEquals
import org.junit.Test

class SuppressionBridgeTest {
    @Test
    fun attachesTheExceptionAsSuppressed() {
        val cause = RuntimeException("cause")
        val other = IllegalStateException("other")
        SuppressionBridge().addSuppressedSafely(cause, other)
        assertArrayEquals(arrayOf<Throwable>(other), cause.suppressed)
    }
}

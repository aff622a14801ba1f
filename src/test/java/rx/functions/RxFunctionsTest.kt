package rx.functions

import io.reactivex.rxjava3.exceptions.OnErrorNotImplementedException
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class RxFunctionsTest {
    @Test
    fun errorConsumerReportsTheErrorToRxJavaPlugins() {
        var reported: Throwable? = null
        RxJavaPlugins.setErrorHandler { reported = it }
        try {
            val error = IllegalStateException("boom")
            RxFunctions.errorConsumer.accept(error)
            assertTrue(reported is OnErrorNotImplementedException)
            assertSame(error, reported!!.cause)
        } finally {
            RxJavaPlugins.reset()
        }
    }
}

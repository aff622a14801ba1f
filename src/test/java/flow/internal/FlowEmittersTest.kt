package flow.internal

import kotlinx.coroutines.flow.FlowCollector
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

class FlowEmittersTest {
    @Test
    fun emitFunctionEmitsIntoTheCollector() {
        val got = mutableListOf<Any?>()
        val collector = FlowCollector<Any?> { got.add(it) }
        emitFunction(collector, "x", Continuation(EmptyCoroutineContext) {})
        assertEquals(listOf<Any?>("x"), got)
    }
}

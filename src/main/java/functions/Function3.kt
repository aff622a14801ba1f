package functions

import function.BaseFunction
import invocation.Receiver

interface Function3<in P1, in P2, in P3, out R> : BaseFunction<R> {
    /**
     * invoke uses none of the type parameters: a Receiver first, then Any? values.
     */
    operator fun invoke(p1: Receiver, p2: Any?, p3: Any?): Any?
}

package flow.internal

import functions.n_2
import tl.e_2
import continuation.a_2

/**
 * The cast is unchecked, so n_2's type arguments are not verified at runtime.
 */
@PublishedApi
internal val emitFunction = e_2<Any?>::c as n_2<e_2<Any?>, Any?, a_2<Unit>, Any?>

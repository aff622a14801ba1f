/*
 * Backs Kotlin's Random with ThreadLocalRandom, fetching the current thread's instance on every
 * call instead of storing one.
 */
package rng

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.AbstractPlatformRandom

class RandomProvider : AbstractPlatformRandom() {
    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

    override val impl: Random get() = ThreadLocalRandom.current()
}

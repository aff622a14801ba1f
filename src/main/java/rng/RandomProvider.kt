package rng

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import kl.a_2

class RandomProvider : a_2() {
    /**
     * Range is [from, until); from >= until throws IllegalArgumentException.
     */
    override fun d(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

    override fun e(): Random = ThreadLocalRandom.current()
}

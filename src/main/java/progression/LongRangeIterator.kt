/*
 * Long version of the stepping iterator: 1 to 3 with step 1 yields 1, 2, 3. An empty range starts
 * with hasNext false, so nextLong throws NoSuchElementException at once.
 */
package progression

class LongRangeIterator(first: Long, last: Long, val step: Long) : LongIterator() {
    val finalElement: Long = last
    var hasNext: Boolean = if (step > 0) first <= last else first >= last
    var next: Long = if (hasNext) first else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun nextLong(): Long {
        val value = next
        if (value == finalElement) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        return value
    }
}

/*
 * Walks ints from first to last by step. Once next equals finalElement it is returned and hasNext
 * turns false, so 10 down to 4 with step -3 gives 10, 7, 4.
 */
package progression

class IntRangeIterator(first: Int, last: Int, val step: Int) : IntIterator() {
    val finalElement: Int = last
    var hasNext: Boolean = if (step > 0) first <= last else first >= last
    var next: Int = if (hasNext) first else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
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

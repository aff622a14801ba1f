/*
 * Steps chars from first toward last and stops after emitting last. For example, 'a' to 'e' with
 * step 2 yields a, c, e, while a positive step with first after last yields nothing.
 */
package progression

class CharRangeIterator(first: Char, last: Char, val step: Int) : CharIterator() {
    val finalElement: Int = last.code
    var hasNext: Boolean = if (step > 0) first <= last else first >= last
    var next: Int = if (hasNext) first.code else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun nextChar(): Char {
        val value = next
        if (value == finalElement) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        return value.toChar()
    }
}

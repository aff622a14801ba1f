/*
 * Singleton comparator that delegates to compareTo; reversed() returns the reverse-order singleton
 * rather than building a wrapper.
 */
package comparisons

internal object NaturalOrderComparator: Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return a.compareTo(b)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return ReverseOrderComparator
    }
}

package comparisons

/**
 * 如果两值相等则返回 `0`,
 * 如果当前值小于另一个值则返回负值, 其余情况返回正值.
 * `null` 被视为小于任何非 `null` 值.
 */
public fun <T: Comparable<*>> compareValues(a: T?, b: T?): Int {
    // The identity check also treats two nulls as equal before the null ordering below.
    if (a === b) return 0
    if (a == null) return -1
    if (b == null) return 1

    // Needed because T is only Comparable<*>.
    @Suppress("UNCHECKED_CAST")
    return (a as Comparable<Any>).compareTo(b)
}

/**
 * 返回按元素的 [Comparable] 实现以自然顺序比较的比较器.
 */
public fun <T: Comparable<T>> naturalOrder(): Comparator<T> {
    // One shared stateless instance serves every T.
    return NaturalOrderComparator as Comparator<T>
}

/*
 * Base for entry-set views: subclasses supply containsEntry, and contains and remove are final so
 * they always route through containsEntry and removeEntry.
 */
package app.util.collections

/**
 * A skeletal implementation of {@link Map#entrySet}.
 *
 */
abstract class MapEntrySetBase<E : Map.Entry<K, V>, K : Any, V : Any> : AbstractMutableSet<E>() {

    abstract fun containsEntry(entry: Map.Entry<K, V>): Boolean

    final override operator fun contains(element: E): Boolean =
        containsEntry(element)

    open fun removeEntry(entry: Map.Entry<*, *>): Boolean =
        super.remove(entry as E)

    final override fun remove(element: E): Boolean =
        removeEntry(element)
}

/*
 * Walks nested maps along a slash-separated key path; once a value is not a map it is kept for the
 * remaining keys, so "a/b" on {a: 5} gives 5.
 */
package app.bitrate

object MapPathResolver {
    fun getByPath(map: Map<*, *>?, path: String): Any? {
        var current: Any? = map
        for (key in path.split('/')) {
            current = when (current) {
                is Map<*, *> -> current[key]
                else -> current
            }
        }
        return current
    }

    // Callers' other names for getByPath.
    fun getValue(map: Map<*, *>?, path: String): Any? = getByPath(map, path)

    fun resolve(map: Map<*, *>?, path: String): Any? = getByPath(map, path)
}

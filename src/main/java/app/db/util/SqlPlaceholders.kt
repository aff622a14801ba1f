/*
 * Builds SQL placeholder lists. A count of 3 appends "?,?,?", and a count of zero or less appends
 * nothing.
 */
package app.db.util

class SqlPlaceholders private constructor() {
    companion object {
        // Appends count comma-separated "?" placeholders.
        @JvmStatic
        fun appendPlaceholders(count: Int, builder: StringBuilder) {
            var i = 0

            while (i < count) {
                builder.append("?")
                if (i < count - 1) {
                    builder.append(",")
                }

                i++
            }
        }
    }
}

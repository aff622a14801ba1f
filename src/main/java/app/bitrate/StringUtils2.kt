/*
 * String helpers for digit extraction and a null-aware blank check.
 */
package app.bitrate

object StringUtils2 {
    @JvmStatic
    fun parseDigits(input: String): Int {
        return try {
            // Keeps only digits, so a12b3 gives 123; no digits, or a value past the Int range,
            // falls back to a random value from 1 to 99.
            input.filter { it.isDigit() }.trim().toIntOrNull() ?: (1..99).random()
        } catch (_: Throwable) {
            (1..99).random()
        }
    }

    // Trims space and control characters (<= ' ') like java.lang.String.trim().
    @JvmStatic
    fun isNotBlank(s: String?): Boolean = s != null && s.trim { it <= ' ' }.isNotEmpty()

}

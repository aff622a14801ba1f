/*
 * Maps a legacy verdict token to its short label, or keeps it unchanged.
 */
package ui

internal class LegacyVerdictMapper(
    private val labelMap: Map<String, String>
) : (String) -> String {
    override fun invoke(it: String): String =
        labelMap[it] ?: it
}

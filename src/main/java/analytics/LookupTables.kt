package analytics

object LookupTables {

    /**
     * All four maps are empty and read-only, so every lookup returns null.
     */
    val labels: Map<String, String> = mapOf()

    val categoryPhrases = mapOf<String, List<String>>()

    val categoryTerms = mapOf<String, List<String>>()

    val categoryKeywords: Map<String, List<String>> = mapOf()
}

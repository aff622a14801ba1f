/*
 * Four read-only lookup maps, all declared empty, so every key lookup yields null.
 */
package analytics

object LookupTables {

    val defaultHosts: Map<String, String> = mapOf()

    val hostErrorCodes = mapOf<String, List<String>>()

    val hostHttpErrorCodes = mapOf<String, List<String>>()

    val hostUrls: Map<String, List<String>> = mapOf()
}

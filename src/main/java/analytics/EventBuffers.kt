/*
 * Two process-wide mutable lists of event strings, one pending and one failed, with no
 * synchronization.
 */
package analytics

object EventBuffers {
    val pendingEvents: ArrayList<String> = arrayListOf()
    val failedEvents: ArrayList<String> = arrayListOf()
}

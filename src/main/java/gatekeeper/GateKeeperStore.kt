/*
 * Keeps gatekeepers in a concurrent map of maps keyed by strings.
 */
package gatekeeper

import java.util.concurrent.ConcurrentHashMap

class GateKeeperStore {
    val cache = ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()
}

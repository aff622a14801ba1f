package persistence

import config.ConfigOptions

/**
 * Holds the memory persistence and an optional second persistence.
 */
class PersistenceBundle(
    options: ConfigOptions,
    val memoryPersistence: Persistence,
    val fallbackPersistence: Persistence?
)

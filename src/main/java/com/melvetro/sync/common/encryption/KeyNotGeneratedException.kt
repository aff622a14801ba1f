/*
 * Open exception caught by key generation; can be built empty, with a message, or with a message
 * and cause.
 */
package com.melvetro.sync.common.encryption

internal open class KeyNotGeneratedException : Exception {
    constructor() : super()

    constructor(message: String?) : super(message)

    constructor(message: String?, exception: Exception?) : super(message, exception)
}

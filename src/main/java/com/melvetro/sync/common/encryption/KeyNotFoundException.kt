/*
 * Exception caught by key retrieval; carries a message and an optional cause.
 */
package com.melvetro.sync.common.encryption

internal class KeyNotFoundException : Exception {
    constructor(message: String?, exception: Exception?) : super(message, exception)

    constructor(message: String?) : super(message)
}

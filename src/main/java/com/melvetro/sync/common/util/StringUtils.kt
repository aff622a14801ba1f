/*
 * Null-safe checks for strings and collections, plus a conversion from null to an empty string.
 */
package com.melvetro.sync.common.util

import androidx.annotation.Keep

@Keep
object StringUtils {
    fun handleNull(value: String?) = value ?: ""

    /**
     * Trims first, so "  " counts as empty.
     */
    fun isEmptyString(value: String?) = value == null || value.trim().isEmpty()

    fun isNotEmptyString(value: String?) = value != null && value.trim().isNotEmpty()

    fun isNotEmpty(collection: Collection<*>?) = collection != null && collection.isNotEmpty()

}

/*
 * Finds which entry of a segmented byte string's segments holds a byte position by
 * binary-searching its directory.
 */
package io.buffer.util

import bytestring.SegmentedByteString

/**
 * Returns the index of `segment` that contains the byte at `pos`.
 */
internal fun SegmentedByteString.binarySearchIndex(pos: Int): Int {
    var left = 0
    var right = segments.lastIndex
    // Example: with directory [3, 7], pos 2 gives target 3 and returns 0 on an exact hit, while
    // pos 3 gives target 4, misses, and returns left = 1.
    val target = pos + 1
    while (left <= right) {
        // The unsigned shift keeps the midpoint correct even if left + right overflows Int.
        val mid = (left + right).ushr(1)
        val value = directory[mid]

        when {
            value < target -> left = mid + 1
            value > target -> right = mid - 1
            else -> {
              return if (mid < 0) mid.inv() else mid
            }

        }
    }

  return if (left < 0) (left + 1).inv() else left
}

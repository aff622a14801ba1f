package io.buffer.util

import okio.Buffer
import okio.Options
import okio.Segment
import java.io.EOFException

/**
 * Returns true if the range within this buffer starting at `segmentPos` in `segment` is equal to
 * `bytes[1..bytesLimit)`.
 */
internal fun rangeEquals(
  segment: Segment,
  segmentPos: Int,
  bytes: ByteArray,
  bytesLimit: Int
): Boolean {
  // Parameters are shadowed as vars so the walk can advance across segments.
  var segment = segment
  var segmentPos = segmentPos
  var segmentLimit = segment.limit
  var data = segment.data

  var i = 1
  while (i < bytesLimit) {
    // At the end of this segment, continue from the start of segment.next.
    if (segmentPos == segmentLimit) {
      segment = segment.next!!
      data = segment.data
      segmentPos = segment.pos
      segmentLimit = segment.limit
    }

    if (data[segmentPos] != bytes[i]) return false
    segmentPos++
    i++
  }

  return true
}

/** Reads the line that ends at `newline` and skips its `\n` or `\r\n` terminator. */
@Throws(EOFException::class)
internal fun Buffer.readUtf8Line(newline: Long): String = when {
  // A '\r' before the newline belongs to the terminator; newline > 0 prevents reading index -1.
  newline > 0 && get(newline - 1) == '\r'.code.toByte() -> {
    // Read everything until '\r\n', then skip the '\r\n'.
    val result = readUtf8((newline - 1L))
    skip(2L)
    result
  }
  else -> {
    // Read everything until '\n', then skip the '\n'.
    val result = readUtf8(newline)
    skip(1L)
    result
  }
}

internal val HEX_DIGITS: ByteArray =
  "0123456789abcdef".toByteArray()

private const val SELECT_EVERYTHING = -2

private const val SELECT_MISS = -1

internal fun Buffer.selectPrefix(
  options: Options,
  selectTruncated: Boolean
): Int {
  // No head segment means the buffer is empty.
  val head: Segment = head ?: return if (selectTruncated) SELECT_EVERYTHING else SELECT_MISS
  var currentSegment: Segment? = head
  var currentSegmentOffset: Int = head.pos
  var currentSegmentLimit: Int = head.limit
  var data: ByteArray = head.data
  val trie: IntArray = options.trie
  var triePos = 0
  var prefixIndex = SELECT_MISS
  navigateTrie@ while (true) {
    // Each node starts with its option count and its prefix index, or -1 when it has none.
    val nodeOptions: Int = trie[triePos++]
    val prefixIndexCandidate = trie[triePos++]
    if (prefixIndexCandidate != SELECT_MISS) {
      prefixIndex = prefixIndexCandidate
    }
    if (currentSegment == null) {
      break
    }
    val nextStep: Int
    if (nodeOptions < 0) {
      // Scan: match a run of bytes against the trie, one by one.
      val currentNodeLimit = triePos + (nodeOptions * -1)

      while (true) {
        val byteMatch: Int = data[currentSegmentOffset++].toInt() and 0xff
        val nodeByteMatch = trie[triePos++]
        if (byteMatch != nodeByteMatch) return prefixIndex
        val scanComplete = triePos == currentNodeLimit
        if (currentSegmentOffset == currentSegmentLimit) {
          currentSegment = currentSegment!!.next!!
          currentSegmentOffset = currentSegment.pos
          currentSegmentLimit = currentSegment.limit
          data = currentSegment.data
          // The segments form a ring, so reaching head again means every byte was read.
          if (currentSegment === head) {
            // The buffer ran out before the scan finished.
            if (!scanComplete) break@navigateTrie
            currentSegment = null
          }
        }
        if (scanComplete) {
          nextStep = trie[triePos]
          break
        }
      }
    } else {
      // Select: match one byte against a set of choices.
      val b: Int = data[currentSegmentOffset++].toInt() and 0xff
      val selectLimit = triePos + nodeOptions

      while (true) {
        // No choice matched this byte, so the longest prefix matched so far is the result.
        if (triePos == selectLimit) return prefixIndex
        if (b == trie[triePos]) {
          // Each choice's next step sits nodeOptions slots after the choice itself.
          nextStep = trie[triePos + nodeOptions]
          if (currentSegmentOffset == currentSegmentLimit) {
            currentSegment = currentSegment!!.next!!
            currentSegmentOffset = currentSegment.pos
            currentSegmentLimit = currentSegment.limit
            data = currentSegment.data
            if (currentSegment === head) {
              currentSegment = null
            }
          }
          break
        }
        triePos++
      }
    }
    // Terminal state: a non-negative step is the index of the matched option.
    if (nextStep >= 0) return nextStep

    // A negative step encodes the next node's trie position, so -20 jumps to 20.
    triePos = -nextStep
  }

  // The buffer ended partway through the trie.
  if (selectTruncated) {
    return SELECT_EVERYTHING
  }

  return prefixIndex
}

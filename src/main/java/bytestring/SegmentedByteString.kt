/*
 * Represents one byte string spread over several byte arrays without joining them. Reads,
 * comparisons, hashing and digests walk those arrays in order. directory has two halves of
 * segments.size entries each: the first holds each segment's cumulative end offset, and the second
 * holds where its bytes begin inside its array. utf8, base64, toString and copy flatten first and
 * delegate to a plain TokenCache.
 */
package bytestring

import segmentsearch.SegmentSearch
import java.security.MessageDigest

/**
 * The superclass gets the empty token's data, so every content method here is overridden to use
 * segments and directory. Example: a 3-byte segment starting at position 2 and a 5-byte segment
 * starting at position 0 give directory [3, 8, 2, 0].
 */
class SegmentedByteString(
    @field:Transient
    @JvmField val segments: Array<ByteArray>,
    @field:Transient
    @JvmField val directory: IntArray
) : TokenCache(TokenCache.EMPTY.data) {
    /**
     * Java serialization writes a flat TokenCache in place of this object, since segments and
     * directory are transient.
     */
    private fun writeReplace(): Any {
        val buffer = TokenCache(flatten())
        return buffer
    }

    override fun utf8(): String {
        return TokenCache(flatten()).utf8()
    }

    override fun digest(algorithm: String): TokenCache {
        val messageDigest = MessageDigest.getInstance(algorithm)
        var pos = 0
        val segmentsSize = segments.size
        var s = 0
        while (pos < segmentsSize) {
            // Each segment contributes nextSegmentOffset - s bytes starting at its own position,
            // where s is the previous segment's end offset.
            val segmentPos = directory[segmentsSize + pos]
            val nextSegmentOffset = directory[pos]
            messageDigest.update(segments[pos], segmentPos, nextSegmentOffset - s)
            s = nextSegmentOffset
            pos++
        }
        val doFinal = messageDigest.digest()
        return TokenCache(doFinal)
    }

    override fun equals(other: Any?): Boolean {
        return if (other === this) {
            true
        } else if (other !is TokenCache || other.size() != size() || !startsWith(other, size())) {
            false
        } else {
            true
        }
    }

    override fun hashCode(): Int {
        // A cached 0 counts as not yet computed, so a hash that really is 0 is recomputed on every
        // call. The hash starts at 1 and folds in each byte as result * 31 + byte.
        var result = cachedHashCode
        if (result != 0) {
            return result
        }
        result = 1
        var pos = 0
        val segmentsSize = segments.size
        var s = 0
        while (pos < segmentsSize) {
            val segmentPos = directory[segmentsSize + pos]
            val nextSegmentOffset = directory[pos]
            val segment = segments[pos]
            val segmentSize = nextSegmentOffset - s
            for (i in segmentPos until segmentPos + segmentSize) {
                result = result * 31 + segment[i]
            }
            s = nextSegmentOffset
            pos++
        }
        cachedHashCode = result
        return result
    }

    override fun size(): Int {
        // The last cumulative end offset is the total length, for example 8 for directory [3, 8,
        // 2, 0].
        return directory[segments.size - 1]
    }

    override fun base64(): String {
        return TokenCache(flatten()).base64()
    }

    override fun toByteArray(): ByteArray {
        return flatten()
    }

    override fun getByte(pos: Int): Byte {
        ByteArrays.checkOffsetAndCount(directory[segments.size - 1].toLong(), pos.toLong(), 1L)
        val segment = SegmentSearch.binarySearchIndex(this, pos)
        // If SegmentSearch returns segment 1 for pos 4 with the example directory, segmentOffset
        // is directory[0] = 3 and segmentPos is directory[3] = 0, so the byte read is data[1].
        val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
        val segmentPos = directory[segments.size + segment]
        val data = segments[segment]
        return data[pos - segmentOffset + segmentPos]
    }

    override fun rangeEquals(
        offset: Int,
        other: ByteArray,
        otherOffset: Int,
        byteCount: Int
    ): Boolean {
        if (offset < 0 || offset > size() - byteCount || otherOffset < 0 || otherOffset > other.size - byteCount) {
            return false
        }

        val end = offset + byteCount
        var segmentIndex = SegmentSearch.binarySearchIndex(this, offset)
        var currentOffset = offset
        var targetOffset = otherOffset
        // Each pass compares bytes up to the earlier of end and the current segment's end, then
        // moves to the next segment. For example, offset 1 and byteCount 4 compare 2 bytes in
        // segment 0 and 2 bytes in segment 1.
        while (currentOffset < end) {
            val segmentOffset =
                if (segmentIndex == 0) 0 else directory[segmentIndex - 1]
            val segmentSize = directory[segmentIndex] - segmentOffset
            val segmentPos = directory[segments.size + segmentIndex]
            val overlap = Math.min(end, segmentOffset + segmentSize)
            val byteCountToCompare = overlap - currentOffset
            val matches = ByteArrays.arrayRangeEquals(
                segments[segmentIndex],
                segmentPos + (currentOffset - segmentOffset),
                targetOffset,
                byteCountToCompare,
                other
            )
            if (!matches) {
                return false
            }
            targetOffset += byteCountToCompare
            currentOffset += byteCountToCompare
            segmentIndex++
        }
        return true
    }

    override fun startsWith(prefix: TokenCache, offset: Int): Boolean {
        // Only the first offset bytes of this string are compared, always from position 0, against
        // prefix starting at its own position 0.
        if (size() - offset < 0) return false
        val end = 0 + offset
        var segmentIndex = SegmentSearch.binarySearchIndex(this, 0)
        var currentOffset = 0
        var targetOffset = 0
        while (currentOffset < end) {
            val segmentOffset =
                if (segmentIndex == 0) 0 else directory[segmentIndex - 1]
            val segmentSize = directory[segmentIndex] - segmentOffset
            val segmentPos = directory[segments.size + segmentIndex]
            val overlap = Math.min(end, segmentOffset + segmentSize)
            val byteCountToCompare = overlap - currentOffset
            val matches = prefix.rangeEquals(
                targetOffset,
                segments[segmentIndex],
                segmentPos + (currentOffset - segmentOffset),
                byteCountToCompare
            )
            if (!matches) {
                return false
            }
            targetOffset += byteCountToCompare
            currentOffset += byteCountToCompare
            segmentIndex++
        }
        return true
    }

    override fun toString(): String {
        return TokenCache(flatten()).toString()
    }

    override fun copy(): TokenCache {
        return TokenCache(flatten()).copy()
    }

    override fun write(buffer: Buffer, byteCount: Int) {
        val end = 0 + byteCount
        var segmentIndex = SegmentSearch.binarySearchIndex(this, 0)
        var currentOffset = 0
        while (currentOffset < end) {
            val segmentOffset =
                if (segmentIndex == 0) 0 else directory[segmentIndex - 1]
            val segmentSize = directory[segmentIndex] - segmentOffset
            val segmentPos = directory[segments.size + segmentIndex]
            val overlap = Math.min(end, segmentOffset + segmentSize)
            val byteCountToCopy = overlap - currentOffset
            val data = Segment(
                segments[segmentIndex],
                segmentPos + (currentOffset - segmentOffset),
                (segmentPos + (currentOffset - segmentOffset)) + byteCountToCopy,
                true,
                false
            )
            val head = buffer.head
            // An empty buffer gets the segment as a one-node circular list pointing at itself.
            // Otherwise the segment is pushed after the current tail, head.prev.
            if (head == null) {
                data.prev = data
                data.next = data.prev
                buffer.head = data.next
            } else {
                val tail = head.prev
                tail!!.push(data)
            }
            currentOffset += byteCountToCopy
            segmentIndex++
        }
        buffer.size += byteCount.toLong()
    }

    fun flatten(): ByteArray {
        val result = ByteArray(size())
        var pos = 0
        val segmentsSize = segments.size
        var s = 0
        var i = 0
        while (i < segmentsSize) {
            val segmentPos = directory[segmentsSize + i]
            val nextSegmentOffset = directory[i]
            val segment = segments[i]
            val segmentSize = nextSegmentOffset - s
            uk.k_2.d(segment, pos, segmentPos, segmentPos + segmentSize, result)
            // pos advances by each segment's size, so segment i maps to the stretch of result that
            // starts at the sum of the earlier segments' sizes.
            pos += segmentSize
            s = nextSegmentOffset
            i++
        }
        return result
    }
}

/*
 * Supplies a fixed table of bitrate-sampling image download URLs in Firebase Storage, keyed by a
 * name whose numeric suffix matches the size label in the file name. For example,
 * "brsFileSize_128" points at the 128kb image and "brsFileSize_1024" at the 1MB image.
 */
package analytics

/**
 * Stateless holder; every lookup goes through defaultFileSizes.
 */
object BitrateSamplingUrls {
    /**
     * Builds a new read-only map on each call. mapOf keeps insertion order, which is not size
     * order (1024 comes first, 80 last). Sorting the keys as strings also misorders them, since
     * "brsFileSize_1024" sorts before "brsFileSize_128". Callers needing size order should parse
     * the number after the underscore.
     */
    fun defaultFileSizes(): Map<String, String> = mapOf(
        "brsFileSize_1024" to "https://firebasestorage.googleapis.com/v0/b/sample-bucket/o/bitratesampling%2F1MB-image.png?alt=media&token=DOWNLOAD_TOKEN",
        "brsFileSize_128" to "https://firebasestorage.googleapis.com/v0/b/sample-bucket/o/bitratesampling%2F128kb-image.png?alt=media&token=DOWNLOAD_TOKEN",
        "brsFileSize_160" to "https://firebasestorage.googleapis.com/v0/b/sample-bucket/o/bitratesampling%2F160kb-image.png?alt=media&token=DOWNLOAD_TOKEN",
        "brsFileSize_192" to "https://firebasestorage.googleapis.com/v0/b/sample-bucket/o/bitratesampling%2F192kb-image.png?alt=media&token=DOWNLOAD_TOKEN",
        "brsFileSize_256" to "https://firebasestorage.googleapis.com/v0/b/sample-bucket/o/bitratesampling%2F256kb-image.png?alt=media&token=DOWNLOAD_TOKEN",
        "brsFileSize_32" to "https://firebasestorage.googleapis.com/v0/b/sample-bucket/o/bitratesampling%2F32kb-image.png?alt=media&token=DOWNLOAD_TOKEN",
        "brsFileSize_384" to "https://firebasestorage.googleapis.com/v0/b/sample-bucket/o/bitratesampling%2F384kb-image.png?alt=media&token=DOWNLOAD_TOKEN",
        "brsFileSize_512" to "https://firebasestorage.googleapis.com/v0/b/sample-bucket/o/bitratesampling%2F512kb-image.png?alt=media&token=DOWNLOAD_TOKEN",
        "brsFileSize_64" to "https://firebasestorage.googleapis.com/v0/b/sample-bucket/o/bitratesampling%2F64kb-image.png?alt=media&token=DOWNLOAD_TOKEN",
        "brsFileSize_640" to "https://firebasestorage.googleapis.com/v0/b/sample-bucket/o/bitratesampling%2F640kb-image.png?alt=media&token=DOWNLOAD_TOKEN",
        "brsFileSize_768" to "https://firebasestorage.googleapis.com/v0/b/sample-bucket/o/bitratesampling%2F768kb-image.png?alt=media&token=DOWNLOAD_TOKEN",
        "brsFileSize_896" to "https://firebasestorage.googleapis.com/v0/b/sample-bucket/o/bitratesampling%2F896kb-image.png?alt=media&token=DOWNLOAD_TOKEN",
        "brsFileSize_96" to "https://firebasestorage.googleapis.com/v0/b/sample-bucket/o/bitratesampling%2F96kb-image.png?alt=media&token=DOWNLOAD_TOKEN",
        "brsFileSize_80" to "https://firebasestorage.googleapis.com/v0/b/sample-bucket/o/bitratesampling%2F80kb-image.png?alt=media&token=DOWNLOAD_TOKEN"
    )
}

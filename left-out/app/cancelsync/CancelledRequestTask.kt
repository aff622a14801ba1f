// Taken out of src/main/java/app/cancelsync/CancelledRequestTask.kt. Not built.

// first commit, lines 25-38: can't compile (README, 'Left out')
) : APICompletionCallback, Executable {
    /**
     * Forwards an IP-to-geo result using the three captured values as service, callback and
     * address. Each cast accepts null, but any other type throws.
     */
    override fun onResult(e: HVError?, response: HVResponse?) {
        IPToGeoServiceImpl.a(
            first as IPToGeoServiceImpl?,
            second as IPToGeoService.IPToGeoCallback?,
            third as IPAddress?,
            e,
            response
        )
    }

package eventretry

/**
 * Events whose upload failed, waiting to be sent again, with the response codes that drop a batch
 * (skipCodes) or send it again (retryCodes). ActionTask 4 applies these rules.
 */
object EventRetryStore {
    val skipCodes = ArrayList<Int?>()
    val retryCodes = ArrayList<Int?>()
    var retryCount = 0
    private val pending = ArrayList<Any?>()

    fun pendingEvents(): MutableList<Any?> = pending
}

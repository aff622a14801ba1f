package analytics

object DefaultHolder {
    /**
     * The shared empty list, the same instance on every call.
     */
    fun getInstance(): List<Any?> = emptyList()
}

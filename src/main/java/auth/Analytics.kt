package auth

import eh.b_2

data class Analytics(
    @b_2("appsflyerId") val appsflyerId: String? = null,
    @b_2("cleverTapId") val cleverTapId: String? = null,
    @b_2("gaid") val gaid: String? = null,
    @b_2("mediaSource") val mediaSource: String = "",
    @b_2("firebaseInstanceId") val firebaseInstanceId: String = ""
) {
    /**
     * Keys keep declaration order; the first three values may be null, while mediaSource and
     * firebaseInstanceId default to empty.
     */
    fun toMap(): LinkedHashMap<String, String?> = linkedMapOf(
        "appsflyerId" to appsflyerId,
        "cleverTapId" to cleverTapId,
        "gaid" to gaid,
        "mediaSource" to mediaSource,
        "firebaseInstanceId" to firebaseInstanceId
    )
}

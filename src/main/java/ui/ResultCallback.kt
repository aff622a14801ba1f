package ui

/**
 * onError may receive null, for example when an error body or exception message is missing.
 */
internal interface ResultCallback {
    fun onSuccess(result: com.google.gson.j_2)

    fun onError(errorMessage: String?)
}

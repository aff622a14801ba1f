/*
 * Receives one integrity call's outcome: a JSON result or an error message.
 */
package ui

internal interface ResultCallback {
    fun onSuccess(result: com.google.gson.JsonObject)

    fun onError(errorMessage: String?)
}

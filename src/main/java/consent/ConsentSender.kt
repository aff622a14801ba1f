/*
 * Sends one consent record; ConsentRequester implements it over HTTP.
 */
package consent

interface ConsentSender {
    fun send(consentBody: String, consentId: Int, version: Int, consentType: String)
}

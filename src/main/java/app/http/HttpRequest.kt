/*
 * Carries a request's target URI, headers and optional text body.
 */
package app.http

import android.net.Uri

class HttpRequest(
    val url: Uri,
    val headers: Map<String, String>,
    val body: String?
)

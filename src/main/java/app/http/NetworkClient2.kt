/*
 * Single-method interface turning an HttpRequest into an HttpResponse, usable as a lambda.
 */
package app.http

fun interface NetworkClient2 {
    fun execute(request: HttpRequest): HttpResponse
}

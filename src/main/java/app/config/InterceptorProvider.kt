/*
 * Supplies an OkHttp Interceptor for a caller to add to a client.
 */
package app.config

import okhttp3.Interceptor

interface InterceptorProvider {
 fun getInterceptor(): Interceptor
}

/*
 * Stamps each outgoing request with the app package name and certificate string as headers, then
 * passes it on down the chain.
 */
package app.config

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor to add X-Android-Package and X-Android-Cert headers.
 */
 class PackageHeaderInterceptor(
 private val packageName: String,
 private val certificate: String
):Interceptor {

 /**
  * addHeader appends, so any same-named headers already present stay.
  */
 override fun intercept(chain: Interceptor.Chain): Response {
  val request =
   chain.request().newBuilder().addHeader("X-Android-Package", packageName)
    .addHeader("X-Android-Cert", certificate).build()
  return chain.proceed(request)
 }
}

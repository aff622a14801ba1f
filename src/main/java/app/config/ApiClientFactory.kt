package app.config

import app.bitrate.SessionPrefs
import app.bitrate.StringConverterFactory
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dm.a0_2
import java.util.Objects
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object ApiClientFactory {
 fun createApi(packageName: String, timeoutSeconds: Long, shaKey: String): RemoteApi {
  val userId = SessionPrefs.getUserId()
  val interceptor = createLoggingInterceptor()
  // logInterceptor holds the built client, not an interceptor.
  val logInterceptor = createClient(interceptor, timeoutSeconds, PackageHeaderInterceptor(packageName, shaKey))
  val apiBaseUrl = RemoteConfig.getApiBaseUrl()
  val gson = GsonBuilder().create()
  return buildService(apiBaseUrl, logInterceptor, gson)
 }

 private fun createLoggingInterceptor(): HttpLoggingInterceptor {
  val interceptor = HttpLoggingInterceptor()
  // At level NONE the logging interceptor writes nothing.
  interceptor.level = HttpLoggingInterceptor.Level.NONE
  return interceptor
 }

 private fun createClient(
  loggingInterceptor: HttpLoggingInterceptor,
  timeoutSeconds: Long,
  extraInterceptor: Interceptor?
 ): OkHttpClient {
  val clientBuilder = OkHttpClient.Builder()

  // Interceptors run in the order added, so the logging interceptor sees requests that already
  // carry the extra interceptor's headers.
  if (extraInterceptor != null) {
   clientBuilder.addInterceptor(extraInterceptor)
  }
  return clientBuilder
   .addInterceptor(loggingInterceptor)
   .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
   .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
   .build()
 }

 fun createStorageApi(timeoutSeconds: Long, needsAuth: Boolean, authInterceptor: Interceptor?): RemoteApi {
  val userId = SessionPrefs.getUserId()
  val logInterceptor = createLoggingInterceptor()
  // Without needsAuth the given interceptor is ignored; with it, a null interceptor adds nothing.
  val client = if (needsAuth) createClient(logInterceptor, timeoutSeconds, authInterceptor) else createClient(logInterceptor, timeoutSeconds, null)
  val gson = GsonBuilder().create()
  // Storage calls use this fixed Firebase Storage base url rather than the configured one.
  return buildService("https://firebasestorage.googleapis.com/", client, gson)
 }

 private fun buildService(baseUrl: String, client: OkHttpClient, gson: Gson): RemoteApi {
  val builder = a0_2.b_2()
  builder.a(baseUrl)
  builder.b = Objects.requireNonNull(client, "client == null") as OkHttpClient
  // The string converter is added before the Gson one, so it is tried first for each type.
  builder.d.add(StringConverterFactory())
  builder.d.add(fm.a_2.d(gson))
  builder.e.add(em.g_2())
  val retrofit = builder.b()
  return retrofit.a<RemoteApi>(RemoteApi::class.java) as RemoteApi
 }
}

/*
 * Builds Retrofit RemoteApi clients on top of OkHttp. createApi adds the package and certificate
 * header interceptor and uses RemoteConfig.apiBaseUrl. createStorageApi targets the Firebase
 * Storage host, with an optional auth interceptor. Both share buildClient and createService, so
 * they get the same converters, the RxJava3 call adapter and one timeout for connect and read.
 */
package app.config

import app.bitrate.SessionPrefs
import app.bitrate.StringConverterFactory
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.Objects
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiClientFactory {
 companion object {
 var instance: ApiClientFactory? = null

 fun createApi(packageName: String, timeoutSeconds: Long, shaKey: String): RemoteApi {
  val userId = SessionPrefs.getUserId()
  val interceptor = defaultLoggingInterceptor()
  val client = buildClient(interceptor, timeoutSeconds, PackageHeaderInterceptor(packageName, shaKey))
  val apiBaseUrl = RemoteConfig.apiBaseUrl
  val gson = GsonBuilder().create()
  return createService(apiBaseUrl, client, gson)
 }

 fun defaultLoggingInterceptor(): HttpLoggingInterceptor {
  val interceptor = HttpLoggingInterceptor()
  // NONE makes the logging interceptor record no request or response data.
  interceptor.level = HttpLoggingInterceptor.Level.NONE
  return interceptor
 }

 fun buildClient(
  loggingInterceptor: HttpLoggingInterceptor,
  timeoutSeconds: Long,
  extraInterceptor: Interceptor?
 ): OkHttpClient {
  val clientBuilder = OkHttpClient.Builder()

  // Added before the logging interceptor, so it runs first and its headers reach the logger.
  if (extraInterceptor != null) {
   clientBuilder.addInterceptor(extraInterceptor)
  }
  return clientBuilder
   .addInterceptor(loggingInterceptor)
   .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
   .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
   .build()
 }

 fun createService(baseUrl: String, client: OkHttpClient, gson: Gson): RemoteApi {
  val builder = Retrofit.Builder()
  // Retrofit throws here if the URL does not parse, or if it has path segments without a trailing
  // slash.
  builder.baseUrl(baseUrl)
  builder.client(Objects.requireNonNull(client, "client == null"))
  // Retrofit tries converter factories in the order they are added: StringConverterFactory gets
  // first chance, and Gson handles the rest.
  builder.addConverterFactory(StringConverterFactory())
  builder.addConverterFactory(GsonConverterFactory.create(gson))
  builder.addCallAdapterFactory(RxJava3CallAdapterFactory.create())
  val retrofit = builder.build()
  return retrofit.create<RemoteApi>(RemoteApi::class.java)
 }
 }

 fun createStorageApi(timeoutSeconds: Long, needsAuth: Boolean, authInterceptor: Interceptor?): RemoteApi {
  val userId = SessionPrefs.getUserId()
  val logInterceptor = defaultLoggingInterceptor()
  // When needsAuth is false, authInterceptor is ignored. When it is true but null, no extra
  // interceptor is added either.
  val client = if (needsAuth) buildClient(logInterceptor, timeoutSeconds, authInterceptor) else buildClient(logInterceptor, timeoutSeconds, null)
  val gson = GsonBuilder().create()
  return createService("https://firebasestorage.googleapis.com/", client, gson)
 }
}


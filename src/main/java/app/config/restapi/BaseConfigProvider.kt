/*
 * Fetches config data over REST for a path, reports each outcome to EventReporter, and hands a
 * String-keyed map to the caller's ProviderCallback. A blank URL, a non-success response or any
 * thrown error goes to fetchFromFallback, which hands the fetch to the next provider or ends with
 * onFailure. The server Date header from each response is passed to ConfigService through
 * runDeferred.
 */
package app.config.restapi

import android.util.Log
import app.analytics2.EventReporter
import com.caltevex.config.services.ResponseError
import com.caltevex.android.BuildConfig
import com.google.gson.Gson
import config.ConfigService
import firestore.convert.FirestoreDocumentParser
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import providers.ConfigProvider
import providers.ConfigProvider.ProviderKind
import providers.ProviderCallback
import restclient.RestApiClient
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

abstract class BaseConfigProvider : ConfigProvider {

    abstract var apiUrl: String?
    abstract val configProviderType: ProviderKind
    abstract var fallbackProvider: ConfigProvider?

    override fun fetch(path: String, providerListener: ProviderCallback) {
        if (BuildConfig.DEBUG) Log.i(name, "fetch $path")

        EventReporter.report(eventName = configProviderType.name, eventType = "", path = path)

        val url = apiUrl
        // A null or blank URL skips the network call entirely and goes straight to the fallback
        // chain.
        if (url.isNullOrBlank()) {
            EventReporter.report(
                eventName = configProviderType.name, eventType = "failure",
                eventMessage = "apiUrl is null", path = path
            )
            fetchFromFallback(path, providerListener, Throwable("apiUrl is null"))
            return
        }

        // True only for the BE_API kind; it is passed as the second argument to
        // RestApiClient.create.
        val unLimited = configProviderType == ProviderKind.BE_API
        // Catches anything escaping the coroutine, reports it, falls back, and calls runDeferred
        // with 0, the same value updateServerTime uses when no time is known.
        val handler = CoroutineExceptionHandler { _, throwable ->
            EventReporter.report(
                eventName = configProviderType.name, eventType = "exception",
                eventMessage = throwable.localizedMessage, path = path,
                eventKey = "CoroutineExceptionHandler"
            )
            fetchFromFallback(path, providerListener, throwable)
            ConfigService.Holder.getInstance().runDeferred(0)
        }
        GlobalScope.launch(handler) {
            try {
                val restApiClient = RestApiClient.create(apiUrl!!, unLimited)
                // The path is appended as-is with no separator added, so apiUrl and path must
                // already fit together.
                val absoluteUrl = "$apiUrl$path"
                val response = restApiClient.get(absoluteUrl)
                // Runs before the success check, so error responses also forward their server
                // time.
                updateServerTime(response)
                if (response.isSuccessful) {
                    EventReporter.report(
                        eventName = configProviderType.name, eventType = "success",
                        path = path, eventCode = "200"
                    )
                    // The cast throws on a null body; the catch below then routes that to the
                    // fallback.
                    val result = response.body() as String
                    // The body goes through FirestoreDocumentParser first, and its string form is
                    // read by Gson into a map, with RestApiMapType supplying the generic type.
                    val jsonString =
                        FirestoreDocumentParser.parseDocuments(result).toString()
                    val map: Map<String, Any> =
                        Gson().fromJson(jsonString, RestApiMapType().type)
                    providerListener.onSuccess(path, configProviderType, map)
                } else {
                    // The error is null when there is no error body, so the failure event and
                    // fallback then carry no message or code.
                    val error = parseError(response.errorBody())
                    EventReporter.report(
                        eventName = configProviderType.name, eventType = "failure",
                        eventMessage = error?.message, path = path,
                        eventCode = error?.code?.toString()
                    )
                    fetchFromFallback(path, providerListener, error)
                }
            } catch (t: Throwable) {
                EventReporter.report(
                    eventName = configProviderType.name, eventType = "exception",
                    eventMessage = t.localizedMessage, path = path
                )
                fetchFromFallback(path, providerListener, t)
            }
        }
    }


    /**
     * The listener is passed on unchanged, so whichever provider in the chain succeeds reports to
     * the original caller; only a provider without a fallback calls onFailure.
     */
    fun fetchFromFallback(path: String, providerListener: ProviderCallback, t: Throwable?) {
        if (BuildConfig.DEBUG) Log.i(name, "fetchFallback: ${fallbackProvider?.name} $path")
        fallbackProvider?.fetch(path, providerListener)
            ?: providerListener.onFailure(path, configProviderType, t?.message, t)
    }

    /**
     * Expects a body holding an "error" object with code, message and status; invalid JSON or a
     * missing "error" object yields a ResponseError with only the exception message, and no body
     * yields null.
     */
    private fun parseError(errorBody: ResponseBody?): ResponseError? {
        var error: ResponseError? = null
        try {
            errorBody?.string()?.let {
                val json = JSONObject(it)
                if (BuildConfig.DEBUG) Log.e(name, json.toString())
                json.getJSONObject("error").apply {
                    // optInt and optString return defaults instead of throwing, so a partial error
                    // object still builds a ResponseError.
                    val code = optInt("code")
                    val message = optString("message")
                    val status = optString("status")
                    error = ResponseError(code, message, status)
                }
            }
        } catch (e: Exception) {
            error = ResponseError(null, e.localizedMessage, null)
        }
        return error
    }

    // Passes the server time from the response's Date header on; 0 when missing or unparsable.
    private fun updateServerTime(response: Response<String>?) {
        try {
            val dateHeader = response?.raw()?.headers?.get("Date")
            val serverTime = if (dateHeader.isNullOrEmpty()) {
                0L
            } else {
                //解析dateHeader
                runCatching {
                    val simpleDateFormat =
                        SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH)
                    simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT")
                    val date = simpleDateFormat.parse(dateHeader)
                    date?.time ?: 0
                }.getOrElse {
                    0L
                }
            }
            // Every path through this method ends in a runDeferred call, with 0 whenever no time
            // could be read.
            ConfigService.Holder.getInstance().runDeferred(serverTime)
        } catch (t: Throwable) {
            ConfigService.Holder.getInstance().runDeferred(0)
        }
    }
}

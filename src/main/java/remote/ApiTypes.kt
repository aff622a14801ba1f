package remote

import android.util.Log
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The app API's calls, callbacks and responses are Retrofit's (CaltevexService answers with retrofit2.Call). */
typealias ApiCall<T> = Call<T>
typealias ApiCallback<T> = Callback<T>
typealias ApiResponse<T> = Response<T>

/** The decoded body of a successful response, else null. */
val <T> ApiResponse<T>.body: T?
    get() = body()

/** The raw body of an unsuccessful response, else null. */
val <T> ApiResponse<T>.errorBody: ResponseBody?
    get() = errorBody()

/** Logs the status and error body of an unsuccessful response. */
fun <T> ApiResponse<T>.logErrorBody() {
    val text = try {
        errorBody()?.string()
    } catch (t: Throwable) {
        null
    }
    Log.e("ApiResponse", "${raw().request.url} ${code()} ${text ?: ""}")
}

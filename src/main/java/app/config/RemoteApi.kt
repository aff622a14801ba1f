/*
 * Retrofit service in which every endpoint takes its URL through @Url, resolved against the
 * client's base URL. Uploads and downloads return RxJava Singles. The geolocation and image
 * methods return Calls that the caller must execute or enqueue.
 */
package app.config

import io.reactivex.rxjava3.core.Single
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url
import java.util.LinkedHashMap
import okhttp3.MultipartBody
import okhttp3.ResponseBody

interface RemoteApi {

 /**
  * Sends a single multipart part and parses the response as a map.
  */
 @Multipart
 @POST
 fun uploadFile(
  @Url location: String,
  @Part file: MultipartBody.Part,
 ): Single<LinkedHashMap<String, Any>>

 @GET
 fun downloadFile(@Url location: String): Single<ResponseBody>

 @POST
 @Headers("Content-Type: application/json")
 fun fetchGeolocation(
  @Url location: String,
  @Body payload: Map<String, Any>,
 ): Call<LinkedHashMap<String, Any>>

 /**
  * Like downloadFile, but returns a Call and accepts a null location.
  */
 @GET
 fun downloadImage(@Url location: String?): Call<ResponseBody>
}

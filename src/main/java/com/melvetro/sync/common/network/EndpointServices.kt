/*
 * Declares the HTTP calls the sync code makes as Retrofit endpoints, each returning an RxJava
 * Single that emits one parsed response or an error. Every call takes its address through @Url, so
 * a relative value resolves against NetworkClient's base URL and an absolute one replaces it.
 */
package com.melvetro.sync.common.network

import androidx.annotation.Keep

import app.network2.Retry

import com.melvetro.sync.common.data.model.BaseNetworkModel
import com.google.gson.JsonObject

import io.reactivex.rxjava3.core.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

import okhttp3.MultipartBody

@Keep
interface EndpointServices {
    /**
     * The device identifier is sent as the "deviceid" query parameter.
     */
    @GET
    @Headers("Accept: application/json", "Content-Type: application/json")
    @Retry(max = 3)
    fun getLastSyncTime(
        @Url Url: String,
        @Query("deviceid") clientTrackID: String
    ): Single<BaseNetworkModel>

    @POST
    @Headers("Accept: application/json", "Content-Type: application/json")
    @Retry(max = 3)
    fun updateSyncInfo(
        @Url Url: String,
        @Body jsonObject: JsonObject
    ): Single<BaseNetworkModel>

    /**
     * No JSON Content-Type header is set because the multipart body carries its own boundary type;
     * Gson parses the reply into a string-keyed map.
     */
    @POST
    @Retry(max = 3)
    @Multipart
    fun uploadDocumentToFirebase(
        @Url url: String,
        @Part imageData: MultipartBody.Part
    ): Single<kotlin.collections.LinkedHashMap<String, Any>>
}

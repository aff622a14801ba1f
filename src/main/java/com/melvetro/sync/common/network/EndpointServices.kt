package com.melvetro.sync.common.network

import androidx.annotation.Keep

import app.network2.Retry

import com.melvetro.sync.common.data.model.BaseNetworkModel
import com.google.gson.j_2

import ek.g_2

import gm.a_2
import gm.f_2
import gm.k_2
import gm.l_2
import gm.o_2
import gm.q_2
import gm.t_2
import gm.y_2

import okhttp3.MultipartBody

@Keep
interface EndpointServices {
    @f_2
    @k_2("Accept: application/json", "Content-Type: application/json")
    @Retry(max = 3)
    fun getLastSyncTime(
        @y_2 Url: String,
        @t_2("deviceid") clientTrackID: String
    ): g_2<BaseNetworkModel?>

    @o_2
    @k_2("Accept: application/json", "Content-Type: application/json")
    @Retry(max = 3)
    fun updateSyncInfo(
        @y_2 Url: String,
        @a_2 jsonObject: j_2
    ): g_2<BaseNetworkModel?>

    /**
     * This is the only call without the JSON headers, and its result is a raw map instead of
     * BaseNetworkModel.
     */
    @o_2
    @Retry(max = 3)
    @l_2
    fun uploadDocumentToFirebase(
        @y_2 url: String,
        @q_2 imageData: MultipartBody.Part
    ): g_2<kotlin.collections.LinkedHashMap<String, Any>?>
}

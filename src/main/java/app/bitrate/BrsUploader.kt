/*
 * Runs on the main thread after the outbound file allocation and either reports an I/O failure or
 * uploads the allocated file as a multipart form to uploadPath. When allocation failed or no file
 * exists, it clears BitRateSamplingManager.outboundRunning and publishes code 202 with an error
 * message. Otherwise it builds a storage API with maxDuration in seconds and the interceptor from
 * authDelegate. The upload is subscribed on an IO thread and observed on the main thread. The
 * timing holders go to UploadBitRateConsumer, while errors go to UploadErrorConsumer.
 */
package app.bitrate

import app.background.FaceCallbackAdapter
import co.belrabex.hypersnapsdk.liveness.ui.texturetracker.TextureTrackerCallback
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import app.config.ApiClientFactory
import app.config.InterceptorProvider
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

internal class BrsUploader(
    private val success: reflect.holders.BooleanRef, private val publishNetworkInfo: BitRateResultAdapter,
    private val file: reflect.holders.ObjectRef<File?>, private val maxDuration: Long,
    private val authDelegate: InterceptorProvider, private val uploadPath: String,
    private val endTime: reflect.holders.LongRef, private val fileSizeInKbps: reflect.holders.LongRef,
    private val maxSize: Long, private val bitRate: reflect.holders.LongRef, private val errMsg: reflect.holders.ObjectRef<String>,
) : Action {

    override fun run() {
        if (!success.value) {
            // Outbound is marked not running before the result is published, so anything reading
            // the flag during publishing sees it cleared.
            BitRateSamplingManager.outboundRunning = false
            publishNetworkInfo("202", "File I/O Error", false, true)
            Completable.fromAction(TextureTrackerCallback(file, 5)).subscribeOn(Schedulers.io()).subscribe()
        } else {
            val requestBody: RequestBody? =
                file.value?.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            if (requestBody == null) {
                BitRateSamplingManager.outboundRunning = false
                publishNetworkInfo("202", "File I/O Error", false, true)
            } else {
                val multipartBody = MultipartBody.Part.createFormData(
                    "avatar", "brsOutboundFile.txt", requestBody
                )
                // startTs is taken before the API is built, so the measured upload time covers
                // client setup as well as the whole request.
                val startTs = System.currentTimeMillis()
                if (ApiClientFactory.instance == null) {
                    ApiClientFactory.instance = ApiClientFactory()
                }
                val storageApi = ApiClientFactory.instance!!.createStorageApi(
                    maxDuration / 1000,
                    true,
                    authDelegate.getInterceptor()
                )
                // doFinally runs its action once after either success or error, so the same step
                // follows both outcomes.
                val uploadObservable = storageApi.uploadFile(uploadPath, multipartBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(FaceCallbackAdapter(file))
                val uploadObserver = ConsumerSingleObserver(
                    UploadBitRateConsumer<LinkedHashMap<String, Any>>(
                        endTime,
                        fileSizeInKbps,
                        maxSize,
                        bitRate,
                        startTs,
                        errMsg,
                        publishNetworkInfo
                    ),
                    UploadErrorConsumer<LinkedHashMap<String, Any>>(publishNetworkInfo)
                )
                uploadObservable.subscribe(uploadObserver)
                // Publishes the observer in BitrateSampler so the running upload can be reached
                // from there.
                BitrateSampler.uploadSubscription = uploadObserver
            }
        }
    }
}

package ui

import com.google.gson.Gson
import app.reporting.ErrorReporter
import http.ApiCall
import http.ApiCallback
import http.ApiResponse
import kyc.data.BaseNetworkModel2
import com.google.gson.internal.Primitives

/**
 * Reduces the verdict response to flat string fields. Each optional field is parsed in its own
 * try, so one bad field does not fail the others.
 */
internal class VerdictResponseHandler(
    val callback: ResultCallback,
    val apiClient: IntegrityApiClient
) : ApiCallback<BaseNetworkModel2> {

    override fun onResponse(call: ApiCall<BaseNetworkModel2>, response: ApiResponse<BaseNetworkModel2>) {
        val cb = callback
        var responseModel: Map<String?, Any?>? = null
        try {
            val body = response.body
            if (body == null) {
                cb.onError(response.errorBody?.string())
                return
            }

            responseModel = body.model
            if (body.code != "200") {
                cb.onError(body.message ?: "Verdict API Failure")
                return
            }

            val outputJson = com.google.gson.j_2()
            var verdictV2 = arrayOf<String>()
            var legacyVerdict = arrayOf<String>()
            // Defaults mean absent. The verdict defaults to "-1" when isRooted is missing and is
            // always written; empty arrays and a zero sdkVersion are left out of the output.
            var sdkVersion = 0
            var deviceRecognitionVerdict = "-1"

            responseModel?.let { model ->
                if (model.containsKey("deviceRecognitionVerdictV2")) {
                    try {
                        // The whole model is serialised and parsed again for each field that is
                        // present.
                        val root = com.google.gson.k_2.b(Gson().j(model)).l()
                        val arrayElem = root.a["deviceRecognitionVerdictV2"] as com.google.gson.f_2?
                        val gson = Gson()
                        val parsed = if (arrayElem == null) null else gson.c(com.google.gson.internal.bind.a_2(arrayElem), Array<String>::class.java)
                        val parsedV2 = Primitives.wrap(Array<String>::class.java).cast(parsed)
                        // A null array throws here; the catch reports it and the field stays
                        // empty.
                        verdictV2 = parsedV2!!
                    } catch (t: Throwable) {
                        ErrorReporter.instance().report(t)
                    }
                }

                if (model.containsKey("legacyDeviceRecognitionVerdict")) {
                    try {
                        val root = com.google.gson.k_2.b(Gson().j(model)).l()
                        val arrayElem = root.a["legacyDeviceRecognitionVerdict"] as com.google.gson.f_2?
                        val gson = Gson()
                        val parsed = if (arrayElem == null) null else gson.c(com.google.gson.internal.bind.a_2(arrayElem), Array<String>::class.java)
                        val parsedLeg = Primitives.wrap(Array<String>::class.java).cast(parsed)
                        legacyVerdict = parsedLeg!!
                    } catch (t: Throwable) {
                        ErrorReporter.instance().report(t)
                    }
                }

                if (model.containsKey("deviceAttributes")) {
                    try {
                        val root = com.google.gson.k_2.b(Gson().j(model)).l()
                        val allDevAttrs = root.a["deviceAttributes"] as com.google.gson.j_2
                        sdkVersion = allDevAttrs.u("sdkVersion")?.g() ?: 0
                    } catch (ignored: Throwable) {
                        // Any parse failure leaves sdkVersion at 0, which omits it from the
                        // output.
                        sdkVersion = 0
                    }
                }

                if (model.containsKey("isRooted")) {
                    val isRootedVal = model["isRooted"] as? String
                    // Only the string "true" gives "1"; a boolean true or any other value gives
                    // "0".
                    deviceRecognitionVerdict = if (isRootedVal == "true") "1" else "0"
                }
            }

            outputJson.t("deviceRecognitionVerdict", deviceRecognitionVerdict)
            if (verdictV2.isNotEmpty()) {
                // Arrays are flattened, e.g. ["A","B"] becomes "A,B".
                outputJson.t("deviceRecognitionVerdictV2", verdictV2.joinToString(","))
            }
            if (legacyVerdict.isNotEmpty()) {
                outputJson.t("legacyDeviceRecognitionVerdict", legacyVerdict.joinToString(","))
            }
            if (sdkVersion > 0) {
                outputJson.t("sdkVersion", sdkVersion.toString())
            }

            cb.onSuccess(outputJson)
        } catch (t: Throwable) {
            cb.onError(t.localizedMessage)
        } finally {
            // Runs on every path, including the early returns above.
            IntegrityApiClient.syncServerTime(responseModel)
        }
    }

    override fun onFailure(call: ApiCall<BaseNetworkModel2>, t: Throwable) {
        IntegrityApiClient.syncServerTime(null)
        callback.onError(t.localizedMessage)
    }
}

/*
 * Turns the verdict reply into a flat JSON object of string properties for the ResultCallback. A
 * missing body or a code other than "200" goes to onError. Otherwise each known model field is
 * read on its own. A field that fails to parse keeps its default and is reported or ignored,
 * without failing the whole reply. syncServerTime runs after every outcome.
 */
package ui

import com.google.gson.Gson
import app.reporting.ErrorReporter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kyc.data.BaseNetworkModel2
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.internal.Primitives
import com.google.gson.internal.bind.JsonTreeReader

internal class VerdictResponseHandler(
    val callback: ResultCallback,
    val apiClient: IntegrityApiClient
) : Callback<BaseNetworkModel2> {

    override fun onResponse(call: Call<BaseNetworkModel2>, response: Response<BaseNetworkModel2>) {
        val cb = callback
        var responseModel: Map<String, Any>? = null
        try {
            val body = response.body()
            if (body == null) {
                cb.onError(response.errorBody()?.string())
                return
            }

            responseModel = body.model
            if (body.code != "200") {
                cb.onError(body.message ?: "Verdict API Failure")
                return
            }

            // Empty arrays and an sdkVersion of 0 leave their properties out.
            // deviceRecognitionVerdict is always written, as "-1" when the model has no isRooted
            // key.
            val outputJson = JsonObject()
            var verdictV2 = arrayOf<String>()
            var legacyVerdict = arrayOf<String>()
            var sdkVersion = 0
            var deviceRecognitionVerdict = "-1"

            responseModel?.let { model ->
                if (model.containsKey("deviceRecognitionVerdictV2")) {
                    try {
                        // The model map is serialised to JSON and parsed back so the value can be
                        // read as a JsonArray and bound to Array<String> by Gson. A non-array
                        // value makes the cast throw, and the error is reported.
                        val root = JsonParser.parseString(Gson().toJson(model)).asJsonObject
                        val arrayElem = root.get("deviceRecognitionVerdictV2") as JsonArray?
                        val gson = Gson()
                        val parsed = if (arrayElem == null) null else gson.fromJson<Array<String>>(JsonTreeReader(arrayElem), Array<String>::class.java)
                        // When arrayElem is null, parsed is null and the !! throws into the catch,
                        // so verdictV2 keeps its empty default.
                        val parsedV2 = Primitives.wrap(Array<String>::class.java).cast(parsed)
                        verdictV2 = parsedV2!!
                    } catch (t: Throwable) {
                        ErrorReporter.getInstance().report(t)
                    }
                }

                // The legacy verdict uses the same round trip and error handling, defaulting to an
                // empty array.
                if (model.containsKey("legacyDeviceRecognitionVerdict")) {
                    try {
                        val root = JsonParser.parseString(Gson().toJson(model)).asJsonObject
                        val arrayElem = root.get("legacyDeviceRecognitionVerdict") as JsonArray?
                        val gson = Gson()
                        val parsed = if (arrayElem == null) null else gson.fromJson<Array<String>>(JsonTreeReader(arrayElem), Array<String>::class.java)
                        val parsedLeg = Primitives.wrap(Array<String>::class.java).cast(parsed)
                        legacyVerdict = parsedLeg!!
                    } catch (t: Throwable) {
                        ErrorReporter.getInstance().report(t)
                    }
                }

                if (model.containsKey("deviceAttributes")) {
                    try {
                        val root = JsonParser.parseString(Gson().toJson(model)).asJsonObject
                        // A missing or non-object deviceAttributes, or a non-numeric sdkVersion,
                        // falls back to 0, which leaves sdkVersion out of the output.
                        val allDevAttrs = root.get("deviceAttributes") as JsonObject
                        sdkVersion = allDevAttrs.get("sdkVersion")?.asInt ?: 0
                    } catch (ignored: Throwable) {
                        sdkVersion = 0
                    }
                }

                if (model.containsKey("isRooted")) {
                    // Only the String "true" yields "1". A Boolean true fails the as? cast and
                    // yields "0".
                    val isRootedVal = model["isRooted"] as? String
                    deviceRecognitionVerdict = if (isRootedVal == "true") "1" else "0"
                }
            }

            outputJson.addProperty("deviceRecognitionVerdict", deviceRecognitionVerdict)
            if (verdictV2.isNotEmpty()) {
                // Arrays are joined with commas, e.g. [A, B] becomes "A,B".
                outputJson.addProperty("deviceRecognitionVerdictV2", verdictV2.joinToString(","))
            }
            if (legacyVerdict.isNotEmpty()) {
                outputJson.addProperty("legacyDeviceRecognitionVerdict", legacyVerdict.joinToString(","))
            }
            if (sdkVersion > 0) {
                outputJson.addProperty("sdkVersion", sdkVersion.toString())
            }

            cb.onSuccess(outputJson)
        } catch (t: Throwable) {
            cb.onError(t.localizedMessage)
        } finally {
            // The server time is synced even when parsing fails or onError is called.
            IntegrityApiClient.syncServerTime(responseModel)
        }
    }

    override fun onFailure(call: Call<BaseNetworkModel2>, t: Throwable) {
        IntegrityApiClient.syncServerTime(null)
        callback.onError(t.localizedMessage)
    }
}

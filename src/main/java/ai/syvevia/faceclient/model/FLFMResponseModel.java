package ai.syvevia.faceclient.model;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * statusCode arrives as text. Compare it as a string or parse it before any numeric check.
 */
@Keep
public class FLFMResponseModel implements Serializable {
    @SerializedName("error")
    private String error;
    @SerializedName("modelVersion")
    private String modelVersion;
    @SerializedName("reqId")
    private String reqId;
    /**
     * The result is kept in its own type here and is read back through getResult().
     */
    @SerializedName("result")
    private JsonElement result;
    @SerializedName("status")
    private String status;
    @SerializedName("statusCode")
    private String statusCode;

    public String getError() {
        return error;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public String getReqId() {
        return reqId;
    }

    public JsonElement getResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public void setResult(JsonElement result) {
        this.result = result;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
}

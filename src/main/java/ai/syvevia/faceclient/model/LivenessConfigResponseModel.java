package ai.syvevia.faceclient.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Wraps the camera settings in result. statusCode is a String, not a number.
 */
@Keep
public class LivenessConfigResponseModel implements Serializable {
    @SerializedName("message")
    private String message;
    @SerializedName("result")
    private CameraConfigResponseModel result;
    @SerializedName("status")
    private String status;
    @SerializedName("statusCode")
    private String statusCode;

    public String getMessage() {
        return message;
    }

    public CameraConfigResponseModel getResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(CameraConfigResponseModel result) {
        this.result = result;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
}

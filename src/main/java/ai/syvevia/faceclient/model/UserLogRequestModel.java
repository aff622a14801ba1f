/*
 * Carries only the numeric part of a log entry (device angle, face Y and Z angles, bounding-box
 * percentage) plus a timestamp, in a form Gson turns into JSON. It has no event, colour or sendLog
 * fields, so only these five values reach the serialized form.
 */
package ai.syvevia.faceclient.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class UserLogRequestModel implements Serializable {

    /**
     * SerializedName fixes the JSON keys in snake_case, such as device_angle, so renaming a Java
     * field leaves the wire format unchanged.
     */
    @SerializedName("device_angle")
    private float deviceAngle;

    @SerializedName("face_y_angle")
    private float faceYAngle;

    @SerializedName("face_z_angle")
    private float faceZAngle;

    @SerializedName("bounding_box_percent")
    private float boundingBoxPercent;

    @SerializedName("timestamp")
    private String timestamp;

    public float getBoundingBoxPercent() {
        return boundingBoxPercent;
    }

    public float getDeviceAngle() {
        return deviceAngle;
    }

    public float getFaceYAngle() {
        return faceYAngle;
    }

    public float getFaceZAngle() {
        return faceZAngle;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setBoundingBoxPercent(float boundingBoxPercent) {
        this.boundingBoxPercent = boundingBoxPercent;
    }

    public void setDeviceAngle(float deviceAngle) {
        this.deviceAngle = deviceAngle;
    }

    public void setFaceYAngle(float faceYAngle) {
        this.faceYAngle = faceYAngle;
    }

    public void setFaceZAngle(float faceZAngle) {
        this.faceZAngle = faceZAngle;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}

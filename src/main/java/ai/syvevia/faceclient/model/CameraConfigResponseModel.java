package ai.syvevia.faceclient.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every setting is kept as a String, including angles, percents, retry codes and the expiry.
 * Whoever reads one must parse it and handle null or text that is not a number.
 */
@Keep
public class CameraConfigResponseModel implements Serializable {
    /**
     * The max and min pairs, such as bounding box, camera angle and face angle, come in as
     * separate strings. Nothing here checks that min is not greater than max.
     */
    @SerializedName("bounding_box_max_percent")
    private String boundingBoxMaxPercent;
    @SerializedName("bounding_box_min_percent")
    private String boundingBoxMinPercent;
    @SerializedName("camera_background_thread")
    private String cameraBackgroundThread;
    @SerializedName("camera_max_angle")
    private String cameraMaxAngle;
    @SerializedName("camera_min_angle")
    private String cameraMinAngle;
    @SerializedName("camera_type")
    private String cameraType;
    @SerializedName("capture_sensor_data")
    private String captureSensorData;
    /**
     * The Java name differs from the annotated key: this field carries "expiry_time". Renaming the
     * field leaves the key string as annotated.
     */
    @SerializedName("expiry_time")
    private String expiryInSeconds;
    @SerializedName("face_max_angle")
    private String faceMaxAngle;
    @SerializedName("face_min_angle")
    private String faceMinAngle;
    @SerializedName("fallback")
    private String fallback;
    @SerializedName("http_code_retry")
    private String httpCodeRetry;
    @SerializedName("log_state")
    private String logState;
    /**
     * The field name drops the "mlkit_" prefix that the annotated key carries.
     */
    @SerializedName("mlkit_performance_mode")
    private String performanceMode;
    @SerializedName("trigger_type")
    private String triggerType;

    
    public String getBoundingBoxMaxPercent() {
        return boundingBoxMaxPercent;
    }

    public String getBoundingBoxMinPercent() {
        return boundingBoxMinPercent;
    }

    public String getCameraBackgroundThread() {
        return cameraBackgroundThread;
    }

    public String getCameraMaxAngle() {
        return cameraMaxAngle;
    }

    public String getCameraMinAngle() {
        return cameraMinAngle;
    }

    public String getCameraType() {
        return cameraType;
    }

    public String getCaptureSensorData() {
        return captureSensorData;
    }

    public String getExpiryInSeconds() {
        return expiryInSeconds;
    }

    public String getFaceMaxAngle() {
        return faceMaxAngle;
    }

    public String getFaceMinAngle() {
        return faceMinAngle;
    }

    public String getFallback() {
        return fallback;
    }

    public String getHttpCodeRetry() {
        return httpCodeRetry;
    }

    public String getLogState() {
        return logState;
    }

    public String getPerformanceMode() {
        return performanceMode;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public void setBoundingBoxMaxPercent(String boundingBoxMaxPercent) {
        this.boundingBoxMaxPercent = boundingBoxMaxPercent;
    }

    public void setBoundingBoxMinPercent(String boundingBoxMinPercent) {
        this.boundingBoxMinPercent = boundingBoxMinPercent;
    }

    public void setCameraBackgroundThread(String cameraBackgroundThread) {
        this.cameraBackgroundThread = cameraBackgroundThread;
    }

    public void setCameraMaxAngle(String cameraMaxAngle) {
        this.cameraMaxAngle = cameraMaxAngle;
    }

    public void setCameraMinAngle(String cameraMinAngle) {
        this.cameraMinAngle = cameraMinAngle;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public void setCaptureSensorData(String captureSensorData) {
        this.captureSensorData = captureSensorData;
    }

    public void setExpiryInSeconds(String expiryInSeconds) {
        this.expiryInSeconds = expiryInSeconds;
    }

    public void setFaceMaxAngle(String faceMaxAngle) {
        this.faceMaxAngle = faceMaxAngle;
    }

    public void setFaceMinAngle(String faceMinAngle) {
        this.faceMinAngle = faceMinAngle;
    }

    public void setFallback(String fallback) {
        this.fallback = fallback;
    }

    public void setHttpCodeRetry(String httpCodeRetry) {
        this.httpCodeRetry = httpCodeRetry;
    }

    public void setLogState(String logState) {
        this.logState = logState;
    }

    public void setPerformanceMode(String performanceMode) {
        this.performanceMode = performanceMode;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }
}

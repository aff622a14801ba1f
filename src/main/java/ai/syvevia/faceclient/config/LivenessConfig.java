package ai.syvevia.faceclient.config;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * Camera and detection settings of one capture, mapped from the liveness config response (or the
 * fallback defaults). Cached as Gson JSON in the "SYVEVIA" prefs and handed to CameraFragment as a
 * Serializable argument. expiryTimestamp is epoch milliseconds.
 */
@Keep
public class LivenessConfig implements Serializable {
    private int logState;
    private float cameraMaxAngle;
    private float cameraMinAngle;
    private float faceMaxAngle;
    private float faceMinAngle;
    private float boundingBoxMinPercent;
    private float boundingBoxMaxPercent;
    private int performanceMode;
    private int triggerType;
    private int cameraType;
    private String fallback;
    private String captureSensorData;
    private int expiryInSeconds;
    private long expiryTimestamp;
    private int cameraBackgroundThread;
    private List<String> retryHttpCodes;
    private String clientSessionId;

    public int getLogState() {
        return logState;
    }

    public void setLogState(int logState) {
        this.logState = logState;
    }

    public float getCameraMaxAngle() {
        return cameraMaxAngle;
    }

    public void setCameraMaxAngle(float cameraMaxAngle) {
        this.cameraMaxAngle = cameraMaxAngle;
    }

    public float getCameraMinAngle() {
        return cameraMinAngle;
    }

    public void setCameraMinAngle(float cameraMinAngle) {
        this.cameraMinAngle = cameraMinAngle;
    }

    public float getFaceMaxAngle() {
        return faceMaxAngle;
    }

    public void setFaceMaxAngle(float faceMaxAngle) {
        this.faceMaxAngle = faceMaxAngle;
    }

    public float getFaceMinAngle() {
        return faceMinAngle;
    }

    public void setFaceMinAngle(float faceMinAngle) {
        this.faceMinAngle = faceMinAngle;
    }

    public float getBoundingBoxMinPercent() {
        return boundingBoxMinPercent;
    }

    public void setBoundingBoxMinPercent(float boundingBoxMinPercent) {
        this.boundingBoxMinPercent = boundingBoxMinPercent;
    }

    public float getBoundingBoxMaxPercent() {
        return boundingBoxMaxPercent;
    }

    public void setBoundingBoxMaxPercent(float boundingBoxMaxPercent) {
        this.boundingBoxMaxPercent = boundingBoxMaxPercent;
    }

    public int getPerformanceMode() {
        return performanceMode;
    }

    public void setPerformanceMode(int performanceMode) {
        this.performanceMode = performanceMode;
    }

    public int getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(int triggerType) {
        this.triggerType = triggerType;
    }

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public String getFallback() {
        return fallback;
    }

    public void setFallback(String fallback) {
        this.fallback = fallback;
    }

    public String getCaptureSensorData() {
        return captureSensorData;
    }

    public void setCaptureSensorData(String captureSensorData) {
        this.captureSensorData = captureSensorData;
    }

    public int getExpiryInSeconds() {
        return expiryInSeconds;
    }

    public void setExpiryInSeconds(int expiryInSeconds) {
        this.expiryInSeconds = expiryInSeconds;
    }

    public long getExpiryTimestamp() {
        return expiryTimestamp;
    }

    public void setExpiryTimestamp(long expiryTimestamp) {
        this.expiryTimestamp = expiryTimestamp;
    }

    public int getCameraBackgroundThread() {
        return cameraBackgroundThread;
    }

    public void setCameraBackgroundThread(int cameraBackgroundThread) {
        this.cameraBackgroundThread = cameraBackgroundThread;
    }

    public List<String> getRetryHttpCodes() {
        return retryHttpCodes;
    }

    public void setRetryHttpCodes(List<String> retryHttpCodes) {
        this.retryHttpCodes = retryHttpCodes;
    }

    public String getClientSessionId() {
        return clientSessionId;
    }

    public void setClientSessionId(String clientSessionId) {
        this.clientSessionId = clientSessionId;
    }
}

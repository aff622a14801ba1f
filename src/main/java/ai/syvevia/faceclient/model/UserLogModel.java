/*
 * Mutable holder for one log entry: device angle, face Y and Z angles, bounding-box percentage,
 * previous and current circle colour, timestamp, event name and a sendLog flag. Callers fill it
 * through the setters. They read it back either field by field or as the flat string-keyed map
 * built by getMapObject.
 */
package ai.syvevia.faceclient.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@Keep
public class UserLogModel implements Serializable {
    private float deviceAngle;
    private float faceYAngle;
    private float faceZAngle;
    private float boundingBoxPercent;
    private String previousCircleColor;
    private String currentCircleColor;
    private String timestamp;
    private String event;
    /**
     * Read only through isSendLog; getMapObject leaves it out of the map it builds.
     */
    private boolean sendLog;

    public float getBoundingBoxPercent() {
        return boundingBoxPercent;
    }

    public String getCurrentCircleColor() {
        return currentCircleColor;
    }

    public float getDeviceAngle() {
        return deviceAngle;
    }

    public String getEvent() {
        return event;
    }

    public float getFaceYAngle() {
        return faceYAngle;
    }

    public float getFaceZAngle() {
        return faceZAngle;
    }

    /**
     * Builds a new HashMap on each call, so changing the result never touches this object. Floats
     * are boxed, and string fields may be null. Keys are the camelCase field names, with sendLog
     * left out and a fixed sdkVersion literal added, giving nine entries. The method is
     * synchronized on the instance.
     */
    public synchronized Map<String, Object> getMapObject() {
        Map<String, Object> userLogMap = new HashMap<>();
        userLogMap.put("event", event);
        userLogMap.put("deviceAngle", deviceAngle);
        userLogMap.put("faceYAngle", faceYAngle);
        userLogMap.put("faceZAngle", faceZAngle);
        userLogMap.put("boundingBoxPercent", boundingBoxPercent);
        userLogMap.put("previousCircleColor", previousCircleColor);
        userLogMap.put("currentCircleColor", currentCircleColor);
        userLogMap.put("timestamp", timestamp);
        userLogMap.put("sdkVersion", "1.3.2");
        return userLogMap;
    }

    public String getPreviousCircleColor() {
        return previousCircleColor;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public boolean isSendLog() {
        return sendLog;
    }

    public void setBoundingBoxPercent(float boundingBoxPercent) {
        this.boundingBoxPercent = boundingBoxPercent;
    }

    public void setCurrentCircleColor(String currentCircleColor) {
        this.currentCircleColor = currentCircleColor;
    }

    public void setDeviceAngle(float deviceAngle) {
        this.deviceAngle = deviceAngle;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setFaceYAngle(float faceYAngle) {
        this.faceYAngle = faceYAngle;
    }

    public void setFaceZAngle(float faceZAngle) {
        this.faceZAngle = faceZAngle;
    }

    public void setPreviousCircleColor(String previousCircleColor) {
        this.previousCircleColor = previousCircleColor;
    }

    public void setSendLog(boolean sendLog) {
        this.sendLog = sendLog;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

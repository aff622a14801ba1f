package app.dispatch2;

import ai.syvevia.faceclient.config.LivenessConfig;
import ai.syvevia.faceclient.facedetection.FaceDet;
import ai.syvevia.faceclient.facedetection.FaceDetectionListener;
import ai.syvevia.faceclient.facedetection.FaceDetectionState;
import ai.syvevia.faceclient.model.UserLogModel;
import ai.syvevia.faceclient.utils.LogEvent;

import android.graphics.Rect;

/**
 * Face-detection state of one capture screen. The camera callback converts a frame only while
 * captureRequested is set, FrameAnalysisTask analyses it with faceDet and sets the flag again. Each
 * result is logged in userLog and told to the listener; the last fitting face box is the crop area
 * of the capture.
 */
public class DetectionController {
    public volatile boolean captureRequested = true;
    public volatile FaceDet faceDet;
    public LivenessConfig config;
    public FaceDetectionListener listener;
    public Rect faceRect;
    public Rect cropRect;
    public int coverPercent;
    public float lastAngle;
    public String previousColor;
    public String currentColor;
    public UserLogModel userLog = new UserLogModel();

    public LivenessConfig getLivenessConfig() {
        return config;
    }

    public void setLivenessConfig(LivenessConfig livenessConfig) {
        config = livenessConfig;
    }

    public FaceDetectionListener getOwner() {
        return listener;
    }

    public void setOwner(FaceDetectionListener owner) {
        listener = owner;
    }

    /**
     * Reports a state in which the face does not fit: the circle turns red.
     */
    public void reportState(FaceDetectionState state) {
        previousColor = currentColor;
        currentColor = "red";
        boolean sendLog = shouldSendLog();
        recordFrame();
        userLog.setSendLog(sendLog);
        if (listener != null) {
            listener.setFaceDetectionState(state, userLog);
        }
    }

    /**
     * A log is sent when the circle changes colour.
     */
    public boolean shouldSendLog() {
        return currentColor != null && !currentColor.equals(previousColor);
    }

    /**
     * Builds the user log of the frame just analysed; a green frame's face box becomes the crop
     * area.
     */
    public void recordFrame() {
        UserLogModel log = new UserLogModel();
        log.setEvent(LogEvent.INIT.toString());
        log.setDeviceAngle(lastAngle);
        log.setBoundingBoxPercent(coverPercent);
        log.setPreviousCircleColor(previousColor);
        log.setCurrentCircleColor(currentColor);
        log.setTimestamp(String.valueOf(System.currentTimeMillis()));
        userLog = log;
        if ("green".equals(currentColor) && faceRect != null) {
            cropRect = new Rect(faceRect);
        }
    }
}

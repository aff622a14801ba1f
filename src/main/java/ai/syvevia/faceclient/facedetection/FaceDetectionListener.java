package ai.syvevia.faceclient.facedetection;

import ai.syvevia.faceclient.model.UserLogModel;

/**
 * Told the detection state of each analysed frame, with the user log built for it.
 */
public interface FaceDetectionListener {
    void setFaceDetectionState(FaceDetectionState faceDetectionState, UserLogModel logObject);
}

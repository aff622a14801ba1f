package ai.syvevia.faceclient.facedetection;

/**
 * What the detector saw in the last analysed frame.
 */
public enum FaceDetectionState {
    FACE_DETECTED,
    FACE_NOT_DETECTED,
    FACE_TOO_FAR,
    FACE_TOO_CLOSE,
    MULTIPLE_FACES
}

package app.dispatch2

import ai.syvevia.faceclient.facedetection.FaceDetectionListener
import ai.syvevia.faceclient.facedetection.FaceDetectionState
import org.junit.Assert.assertEquals
import org.junit.Test

class DetectionControllerTest {
    @Test
    fun reportedStatesReachTheListenerAndAreLoggedOnlyWhenTheCircleChangesColour() {
        val seen = mutableListOf<Pair<FaceDetectionState, Boolean>>()
        val detector = DetectionController()
        detector.listener = FaceDetectionListener { state, log -> seen.add(state to log.isSendLog) }

        detector.reportState(FaceDetectionState.FACE_TOO_FAR)
        detector.reportState(FaceDetectionState.FACE_NOT_DETECTED)

        assertEquals(listOf(FaceDetectionState.FACE_TOO_FAR to true, FaceDetectionState.FACE_NOT_DETECTED to false), seen)
    }
}

/*
 * Closed set of face-capture UI states; only FaceCapture carries data, two nullable image URI
 * strings.
 */
package co.belrabex.hypersnapsdk.components.camera.model

sealed class FaceStateUIFlow {
    object Detected : FaceStateUIFlow()
    object NotDetected : FaceStateUIFlow()
    object CameraClosed : FaceStateUIFlow()
    data class FaceCapture(val fullImageUri: String?, val cropImageUri: String?) :
        FaceStateUIFlow()
}

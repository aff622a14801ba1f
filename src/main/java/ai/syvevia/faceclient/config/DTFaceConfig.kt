package ai.syvevia.faceclient.config

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Options of one face capture, handed to DTFaceActivity.start and carried to the screen in its
 * Intent, so it stays Serializable. The allow flags are strings ("yes", "no" or ""), as the upload
 * sends them.
 */
@Keep
class DTFaceConfig : Serializable {

    enum class CameraFacing { FRONT, BACK }

    enum class LivenessMode { TEXTURELIVENESS }

    var clientRefId: String? = null
    var faceCaptureTitle: String? = null
    var isShowPoweredBy: Boolean = false
    var faceLiveDescription: String? = null
    var faceNonLiveDescription: String? = null
    var faceEyesClosedDescription: String? = null
    var multipleFacesDescription: String? = null
    var moveCameraAwayDescription: String? = null
    var moveCameraClosureDescription: String? = null
    var facing: CameraFacing = CameraFacing.FRONT
    var isAutoCaptureEnabled: Boolean = false
    var mode: LivenessMode = LivenessMode.TEXTURELIVENESS

    @get:JvmName("shouldUseCameraX")
    var useCameraX: Boolean = false

    @get:JvmName("isResponseInError")
    var responseInError: String = ""

    @get:JvmName("isAllowMultipleFaces")
    var allowMultipleFaces: String = ""

    @get:JvmName("isAllowEyesClosed")
    var allowEyesClosed: String = ""

    @get:JvmName("isAllowBlurFace")
    var allowBlurFace: String = ""

    @get:JvmName("isAllowFaceMask")
    var allowFaceMask: String = ""

    @get:JvmName("isAllowNonAlignedFace")
    var allowNonAlignedFace: String = ""

    @get:JvmName("isAllowLowLightImage")
    var allowLowLightImage: String = ""

    @get:JvmName("isAllowOccludedFace")
    var allowOccludedFace: String = ""
}

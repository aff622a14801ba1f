/*
 * Runs a live face-capture screen: it reads its setup from the fragment arguments, picks one of
 * three camera controllers, and lets the detector pull single frames from the camera stream. Each
 * frame callback on cameraListener converts a frame only when detector.captureRequested is set,
 * clears that flag, stores the full frame in capturedBitmap and sends a square crop to the
 * single-thread executor for analysis. Detection results come back through setFaceDetectionState,
 * which posts description text to the UI thread. Capture, by button or auto-capture timer, goes
 * through capturePhoto, which reads capturedBitmap and the detector's cropRect. cameraStarted
 * gates every lifecycle call on cameraController.
 */
package app.camera

import ai.syvevia.faceclient.config.DTFaceConfig
import ai.syvevia.faceclient.config.LivenessConfig
import ai.syvevia.faceclient.exception.DTException
import ai.syvevia.faceclient.facedetection.FaceDetectionListener
import ai.syvevia.faceclient.facedetection.FaceDetectionState
import ai.syvevia.faceclient.model.DescModel
import ai.syvevia.faceclient.model.UserLogModel
import ai.syvevia.faceclient.ui.DTFaceActivity
import ai.syvevia.faceclient.utils.CameraHelper
import ai.syvevia.faceclient.utils.CapturePhotoTask
import ai.syvevia.faceclient.utils.OrientationSensorListener
import ai.syvevia.faceclient.utils.YuvFrameConverter
import app.dispatch.Camera2Controller
import app.dispatch.CameraController
import app.dispatch.CameraPreview
import app.dispatch.CameraXController
import app.dispatch2.DetectionController
import app.dispatch2.SwitchRunnable
import com.caltevex.android.R

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Sensor
import android.media.Image
import android.os.Build
import android.os.Bundle
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.Type
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.camera.core.ImageProxy
import androidx.camera.view.PreviewView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Live-camera capture fragment hosted by [DTFaceActivity].
 *
 * Hosts the camera preview (TextureView or PreviewView, depending on the configured
 * camera type), hands captured frames to the [DetectionController] for face detection
 * guidance, optionally auto-captures through a timer, and on capture runs a
 * [CapturePhotoTask] on the latest frame.
 */
class CameraFragment : Fragment(), OrientationSensorListener.OrientationListener, FaceDetectionListener {

    lateinit var textureView: TextureView

    lateinit var previewView: PreviewView

    /**
     * Stays uninitialized when the camera feature check in onCreateView fails; cameraStarted is
     * then false, so the lifecycle methods never touch it.
     */
    lateinit var cameraController: CameraController

    lateinit var captureButton: ImageView

    lateinit var overlayView: CardView

    var progressBar: ProgressBar? = null

    @JvmField
    var autoCaptureTimer: ResendTimer? = null

    lateinit var timerText: TextView

    lateinit var cameraLayout: RelativeLayout

    lateinit var circleLayout: RelativeLayout

    lateinit var detector: DetectionController

    /**
     * Latest converted full frame. Each requested frame recycles the previous bitmap before
     * replacing it, and capturePhoto ignores it when null or recycled.
     */
    var capturedBitmap: Bitmap? = null

    var livenessConfig: LivenessConfig? = null

    var descModel: DescModel? = null

    lateinit var descText: TextView

    var cameraFacing: DTFaceConfig.CameraFacing? = null

    @JvmField
    var autoCapture: Boolean = false

    var useCameraX: Boolean = false

    var orientationSensor: OrientationSensorListener? = null

    @JvmField
    var pendingCapture: Boolean = false

    /**
     * Set only after a controller has been opened, so onPause, onResume and onDestroyView call the
     * controller only when it exists.
     */
    var cameraStarted: Boolean = false

    var logEnabled: Boolean = false

    /**
     * Compared against the lowercased Build.MODEL by exact list membership: a model of "Nexus"
     * becomes "nexus" and matches, while "Nexus 5" does not. A match selects Camera2Controller on
     * API 21 and above.
     */
    val unsupportedModels: List<String> = listOf("comio x1", "nexus", "lg")

    /**
     * One worker thread, so frame analyses run one at a time in submission order. onDestroyView
     * shuts it down and onCreateView replaces it when it finds it shut down.
     */
    var executor: ExecutorService = Executors.newSingleThreadExecutor()

    @JvmField
    var sensorValue: Float = 0f

    /**
     * The controllers' event sink, which knows its fragment.
     */
    abstract inner class CaptureCallback : CameraController() {
        /**
         * Outer fragment reference exposed as a JVM field for code that receives the callback
         * object.
         */
        @JvmField
        val fragment: CameraFragment = this@CameraFragment

        /**
         * Both controller error paths are forwarded to open hooks that do nothing unless a
         * subclass overrides them.
         */
        override fun onError2(error: String?) = onCaptureError(error)

        override fun onFailure(error: DTException?) = onError(error)

        /**
         * A controller's capture failure message.
         */
        open fun onCaptureError(message: String?) {}

        /**
         * A controller's failure.
         */
        open fun onError(dTException: DTException?) {}
    }

    /**
     * Receives the camera frames and errors. Each frame is only converted when the
     * detector has requested one; the converted bitmap is then analysed on [executor].
     */
    val cameraListener: CaptureCallback = object : CaptureCallback() {
        // The lifecycle hooks inherited from CameraController do nothing on this listener; only
        // the frame and error callbacks act.
        override fun open() {}

        override fun release() {}

        override fun resume() {}

        override fun pause() {}

        override fun stop() {}

        override fun onImage(image: Image) {
            if (detector.captureRequested) {
                activity?.applicationContext?.let {
                    // Clearing the flag before converting makes later frames skip conversion until
                    // the detector requests another one.
                    detector.captureRequested = false
                    capturedBitmap?.apply {
                        if (!isRecycled) recycle()
                    }
                    // The RGB target matches the image's full width and height, and becomes the
                    // new capturedBitmap before it is filled.
                    val outputBitmap = Bitmap.createBitmap(
                            image.width,
                            image.height,
                            Bitmap.Config.ARGB_8888
                    )
                    capturedBitmap = outputBitmap

                    val converter = YuvFrameConverter(it)

                    synchronized(converter) {
                        var byteArray = ByteArray(0)

                        if (converter.cachedBuffer == null) {
                            // Luma size is crop width times crop height; YUV_420_888 reports 12
                            // bits per pixel, so a 640 by 480 crop gives 307200 times 12 over 8,
                            // which is 460800 bytes.
                            converter.uvOffset = image.cropRect.width() * image.cropRect.height()
                            converter.cachedBuffer = ByteBuffer.allocateDirect(converter.uvOffset * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8)
                        }

                        // byteArray starts empty and takes the cached buffer's backing array only
                        // when a buffer exists; copyYuvPlanes then fills it from the image planes.
                        converter.cachedBuffer?.apply {
                            (this as Buffer).rewind()
                            byteArray = array()
                        }

                        converter.copyYuvPlanes(image, byteArray)

                        // The input allocation is sized in YUV elements to the byte array length,
                        // and the output allocation is bound to outputBitmap, so the converted
                        // pixels fit that bitmap's size.
                        if (converter.inputAllocation == null) {
                            converter.inputAllocation = Allocation.createSized(
                                    converter.renderScript,
                                    Type.Builder(converter.renderScript, Element.YUV(converter.renderScript))
                                            .setYuvFormat(ImageFormat.NV21)
                                            .create().element, byteArray.size
                            )
                        }

                        if (converter.outputAllocation == null) {
                            converter.outputAllocation = Allocation.createFromBitmap(
                                    converter.renderScript,
                                    outputBitmap
                            )
                        }
                        converter.inputAllocation?.apply { copyFrom(byteArray) }

                        // The script reads the NV21 input allocation and writes RGB into the
                        // output allocation; copyTo then moves the result into outputBitmap.
                        converter.yuvToRgbScript.apply {
                            converter.inputAllocation?.also { setInput(it) }
                            converter.outputAllocation?.also { forEach(it) }
                        }
                        converter.outputAllocation?.copyTo(outputBitmap)
                    }


                    // capturedBitmap keeps the full frame for capturePhoto, while the analysis
                    // task receives the cropToSquare result.
                    val imageBitmap: Bitmap = CameraHelper.cropToSquare(capturedBitmap, 50)

                    try {
                        // On success the Image goes to the task; this method closes it only when
                        // submission throws, for example after the executor has been shut down.
                        executor.execute(FrameAnalysisTask(this, imageBitmap, image))
                    } catch (e: Throwable) {
                        image.close()
                    }
                }
            } else {
                // Frames that are not requested are closed at once so the camera can deliver more.
                image.close()
            }
        }

        override fun onImageProxy(imageProxy: ImageProxy) {
            val image = imageProxy
            try {
                // Only three-plane YUV_420_888 proxies are converted; any other format is just
                // closed in the finally block.
                if (detector.captureRequested
                        && image.getFormat() == ImageFormat.YUV_420_888
                        && image.getPlanes().size == 3
                ) {
                    detector.captureRequested = false
                    capturedBitmap?.apply {
                        if (!isRecycled) recycle()
                    }

                    capturedBitmap = image.toBitmap()
                    val imageBitmap: Bitmap = CameraHelper.cropToSquare(capturedBitmap, 50)
                    try {
                        executor.execute(FrameAnalysisTask(this, imageBitmap, null))
                    } catch (e: Throwable) {
                    }
                }
            } catch (exception: Exception) {
            } finally {
                // The proxy is always closed here, even after submission, because the task
                // receives null instead of the image and works only on the bitmap already made by
                // toBitmap.
                image.close()
            }
        }

        override fun onFrameData(rawByteString: ByteArray) {
            if (detector.captureRequested) {
                detector.captureRequested = false
                // The raw bytes are read as a 640 by 480 NV21 frame, and the whole frame is
                // compressed to JPEG at quality 100 and then decoded back into capturedBitmap.
                val rectangle = Rect(
                        0, 0,
                        640,
                        480
                )

                val outputStream = ByteArrayOutputStream()
                val image = YuvImage(
                        rawByteString, ImageFormat.NV21,
                        640,
                        480, null
                )
                image.compressToJpeg(rectangle, 100, outputStream)
                val byteArray = outputStream.toByteArray()
                try {
                    outputStream.close()
                } catch (e: IOException) {
                }

                capturedBitmap?.apply {
                    if (!isRecycled) recycle()
                }
                capturedBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                val imageBitmap: Bitmap = CameraHelper.cropToSquare(capturedBitmap, 50)
                try {
                    executor.execute(FrameAnalysisTask(this, imageBitmap, null))
                } catch (e: Throwable) {
                }
            }
        }


        // Wraps the message in a CAPTURE_FAILED exception for the host activity; a null message
        // produces the text "Capture Failed, null".
        override fun onCaptureError(message: String?) {
            (activity as DTFaceActivity?)?.sendBackResult(
                DTException(
                    DTException.SyveViaSdkErrorCode.CAPTURE_FAILED,
                    "Capture Failed, $message"
                ),
                null
            )
        }

        // Passes the controller's exception to the host unchanged, even when it is null.
        override fun onError(dTException: DTException?) {
            (activity as DTFaceActivity?)?.sendBackResult(dTException, null)
        }
    }

    companion object {

        const val DEFAULT_FLAG = 0

        const val code = DEFAULT_FLAG

        /**
         * Capture routine shared by the capture button and the auto-capture timer.
         * Hands the latest [capturedBitmap] and the detector's crop rectangle to a
         * [CapturePhotoTask]; any error is reported through [sendCaptureFailure].
         */
        @JvmStatic
        fun capturePhoto(cameraFragment: CameraFragment) {
            // Does nothing when there is no frame yet or the frame was recycled. Otherwise it
            // disables the button, stops the camera, shows the progress bar and hides the camera
            // layout before the task starts, and errors at either level are reported as capture
            // failures.
            try {
                cameraFragment.capturedBitmap?.takeIf { !it.isRecycled }?.let { imageBitmap ->
                    try {
                        cameraFragment.captureButton.isEnabled = false
                    } catch (e: Exception) {
                    }
                    cameraFragment.cameraController.stop()
                    cameraFragment.progressBar?.visibility = View.VISIBLE
                    cameraFragment.cameraLayout.visibility = View.GONE
                    try {
                        val bitmap: Bitmap = imageBitmap
                        val cropRect = cameraFragment.detector.cropRect
                        val resultHandler = ListenerAdapter(cameraFragment)
                        // Each capture gets its own single-thread executor, which is also handed
                        // to the task.
                        val executorService = Executors.newSingleThreadExecutor()
                        executorService.execute(CapturePhotoTask(CameraHelper.getInstance(), cropRect, bitmap, cameraFragment.context, resultHandler, executorService))
                    } catch (e2: Exception) {
                        cameraFragment.sendCaptureFailure("capturePhoto : " + (e2.localizedMessage ?: ""))
                    }
                }
            } catch (th: Throwable) {
                cameraFragment.sendCaptureFailure("capturePhoto : " + (th.localizedMessage ?: ""))
            }
        }
    }

    /**
     * Reports a capture failure to the host [DTFaceActivity].
     */
    fun sendCaptureFailure(message: String?) {
        (activity as DTFaceActivity?)?.sendBackResult(
            DTException(
                DTException.SyveViaSdkErrorCode.CAPTURE_FAILED,
                "Capture Failed, $message"
            ),
            null
        )
    }

    /**
     * Posts a description update for the current face detection state to the UI thread.
     */
    fun updateDescription(context: Context?, text: String?, isLive: Boolean) {
        // When the fragment has no activity the update is silently dropped; otherwise UiUpdateTask
        // runs on the main thread.
        activity?.runOnUiThread(UiUpdateTask(this, text, isLive, context))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_camera, container, false)
        // A view created again after onDestroyView finds the executor shut down and needs a new
        // one.
        if (executor.isShutdown) {
            executor = Executors.newSingleThreadExecutor()
        }
        arguments?.apply {
            livenessConfig = getSerializable("DT_FL_LIVENESS_CONFIG") as LivenessConfig?
        }
        context?.let { descModel = DescModel.parseThis(it, arguments) }
        // Arguments are required: a missing bundle or facing key throws, and valueOf throws for a
        // name that is not a CameraFacing constant.
        val facing: String = arguments!!.getString("DT_CAMERA_FACING")!!
        cameraFacing = DTFaceConfig.CameraFacing.valueOf(facing)
        autoCapture = arguments!!.getBoolean("DT_AUTO_CAPTURE")
        useCameraX = arguments!!.getBoolean("DT_CAMERAX")
        logEnabled = arguments!!.getBoolean("DT_LOG_ENABLED")

        // The fragment is added once to the listener's list, and the rotation-vector sensor is
        // registered only when the list holds exactly one listener.
        orientationSensor = OrientationSensorListener(context).apply {
            synchronized<Unit>(this) {
                if (!listeners.contains(this@CameraFragment)) {
                    listeners.add(this@CameraFragment)
                }
                // Start listening once the first listener is registered.
                if (listeners.size == 1) {
                    sensorManager.registerListener(
                            this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), 2
                    )
                }
            }
        }

        cameraLayout = view.findViewById(R.id.camera_layout)
        captureButton = view.findViewById(R.id.capture_button)
        overlayView = view.findViewById(R.id.overlay_outside_view)
        descText = view.findViewById(R.id.capture_desc) as TextView

        captureButton.isEnabled = false
        // descModel must have been parsed above, which needs a non-null context.
        descText.text = descModel!!.faceNonLiveDesc
        textureView = view.findViewById(R.id.camera_view)
        previewView = view.findViewById(R.id.camerax_view)
        circleLayout = view.findViewById(R.id.circle_layout)
        timerText = view.findViewById(R.id.auto_capture_timer_value)

        try {
            // In auto-capture mode the button is hidden, the circle moves below the description,
            // the description loses its ABOVE rule and a timer is created; any layout error falls
            // back to showing the button.
            autoCapture.let {
                if (it) {
                    captureButton.visibility = View.GONE
                    val circleLayoutParams = (circleLayout.layoutParams as RelativeLayout.LayoutParams)
                    val descTextLayoutParams = (descText.layoutParams as RelativeLayout.LayoutParams)

                    circleLayoutParams.addRule(RelativeLayout.BELOW, R.id.capture_desc)
                    descTextLayoutParams.removeRule(RelativeLayout.ABOVE)
                    circleLayout.layoutParams = circleLayoutParams
                    descText.layoutParams = descTextLayoutParams
                    autoCaptureTimer = ResendTimer(this)
                } else {
                    captureButton.visibility = View.VISIBLE
                }
            }

        } catch (e: Exception) {
            captureButton.visibility = View.VISIBLE
        }

        activity?.apply {
            // The progress bar belongs to the activity layout, so it stays null when the activity
            // is absent or has no such view.
            progressBar = findViewById(R.id.progress_bar)
        }

        progressBar?.visibility = View.INVISIBLE
        cameraLayout.visibility = View.VISIBLE

        captureButton.setOnClickListener { capturePhoto(this@CameraFragment) }

        detector = DetectionController().apply {
            livenessConfig = this@CameraFragment.livenessConfig
            owner = this@CameraFragment
        }
        // The detector start runs on a one-shot executor; shutdown still lets the already
        // submitted SwitchRunnable finish.
        val detectorStarter = Executors.newSingleThreadExecutor()
        try {
            detectorStarter.execute(SwitchRunnable(detector, 0))
        } catch (e: Throwable) {
        }
        detectorStarter.shutdown()

        context?.apply {
            // FRONT needs the front-camera feature and BACK needs the general camera feature; a
            // null facing counts as no camera.
            fun hasCameraAvailable(): Boolean {
                val packageManager = packageManager
                return when {
                    cameraFacing == DTFaceConfig.CameraFacing.FRONT -> packageManager.hasSystemFeature(
                            PackageManager.FEATURE_CAMERA_FRONT
                    )
                    cameraFacing == DTFaceConfig.CameraFacing.BACK -> packageManager.hasSystemFeature(
                            PackageManager.FEATURE_CAMERA
                    )
                    else -> false
                }
            }

            // Without a camera the host receives CAMERA_NOT_FOUND and the view is returned with no
            // controller, leaving cameraStarted false.
            if (!hasCameraAvailable()) {
                (activity as DTFaceActivity?)?.sendBackResult(
                        DTException(DTException.SyveViaSdkErrorCode.CAMERA_NOT_FOUND), null
                )
                return view
            }
        }

        // CameraX on the PreviewView is used only on API 21 and above with camera type 3 and the
        // CameraX flag; every other case uses the TextureView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && livenessConfig!!.getCameraType() == 3 && useCameraX) {
            previewView.visibility = View.VISIBLE
            cameraController = CameraXController(
                    context!!,
                    cameraListener, previewView, cameraFacing!!
            )

        } else {
            textureView.visibility = View.VISIBLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (livenessConfig!!.getCameraType() == 2 || unsupportedModels.contains(
                            Build.MODEL.lowercase(Locale.getDefault())))) {
                // This path opens the controller and returns early, so the shared open below is
                // not reached twice.
                cameraController = Camera2Controller(
                        activity!!, cameraListener,
                        textureView, cameraFacing!!
                )
                cameraController.open()
                cameraStarted = true
                return view

            }


            // Fallback controller, given the config's cameraBackgroundThread setting.
            cameraController = CameraPreview(
                    activity!!, cameraListener, textureView,
                    cameraFacing!!, this@CameraFragment.livenessConfig!!.cameraBackgroundThread
            )
        }

        cameraController.open()
        cameraStarted = true

        return view
    }

    override fun onDestroyView() {
        // Tear-down order: detach the surface listener, recycle the last frame, pause the camera
        // if started, release the detector's face detector, then stop the analysis executor.
        textureView.surfaceTextureListener = null
        capturedBitmap?.apply {
            if (!isRecycled) recycle()
        }
        if (cameraStarted) {
            cameraController.pause()
        }
        // The check avoids touching a lateinit detector that was never assigned; release errors
        // are ignored.
        if (::detector.isInitialized) {
            try {
                detector.faceDet?.release()
            } catch (e: Throwable) {
            }
        }
        executor.shutdown()
        super.onDestroyView()
    }

    /**
     * Pauses the camera, unregisters the orientation sensor and cancels the
     * auto-capture timer.
     */
    override fun onPause() {
        if (cameraStarted) {
            // Uses release rather than pause; onResume calls resume on the same controller.
            cameraController.release()
        }

        orientationSensor?.apply {
            synchronized<Unit>(this) {
                sensorManager.unregisterListener(this)
            }
        }
        // Cancels a pending auto-capture so it cannot fire while the fragment is paused.
        autoCaptureTimer?.cancel()
        super.onPause()
    }

    /**
     * Resumes the camera, sets the window brightness to 0.8 and registers the
     * orientation sensor again.
     */
    override fun onResume() {
        super.onResume()
        if (cameraStarted) {
            cameraController.resume()
        }
        try {
            // Brightness errors are ignored so the camera and sensor still resume.
            activity?.window?.run {
                attributes = attributes.apply {
                    screenBrightness = 0.8f
                }
            }
        } catch (e: Exception) {

        }
        orientationSensor?.apply {
            synchronized<Unit>(this) {
                // Registers the same sensor again, matching the unregister in onPause.
                sensorManager.registerListener(
                        this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), 2
                )
            }
        }
    }

    override fun setFaceDetectionState(faceDetectionState: FaceDetectionState, logObject: UserLogModel?) {
        (activity as DTFaceActivity?)?.let {
            // Any non-null log object is stored on the host, but it is sent only when logging is
            // enabled and the object asks to be sent.
            if (logObject != null) {
                it.logObject = logObject
                if (logEnabled) {
                    if (logObject.isSendLog) {
                        it.sendLog(logObject)
                    }
                }
            }
        }

        // Only FACE_DETECTED shows the live text with isLive true; the four guidance states show
        // their own text as non-live, and any other state leaves the text unchanged.
        when (faceDetectionState) {
            FaceDetectionState.FACE_DETECTED ->
                updateDescription(context, descModel!!.faceLiveDesc, true)
            FaceDetectionState.FACE_NOT_DETECTED ->
                updateDescription(context, descModel!!.faceNonLiveDesc, false)
            FaceDetectionState.FACE_TOO_FAR ->
                updateDescription(context, descModel!!.moveCameraClosureDesc, false)
            FaceDetectionState.FACE_TOO_CLOSE ->
                updateDescription(context, descModel!!.moveCameraAwayDesc, false)
            FaceDetectionState.MULTIPLE_FACES ->
                updateDescription(context, descModel!!.multipleFacesDesc, false)
            else -> {}
        }
    }

    /**
     * Stores the latest value reported by the orientation sensor.
     */
    override fun onOrientationChanged(value: Float) {
        // Stored as a JVM field so other code can read the latest orientation value directly.
        sensorValue = value
    }
}

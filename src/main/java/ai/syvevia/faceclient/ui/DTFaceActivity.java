/*
 * Runs one face-capture session as an activity. The static start methods check their inputs, store
 * the caller's completion handler and optional log listener in static fields, and launch the
 * activity with the config as an intent extra. After camera permission is granted, it takes a
 * liveness config from the shared-preferences cache or fetches one, and only then attaches the
 * camera fragment and starts sensor recording. When the fragment reports captured image URIs,
 * texture-liveness mode encodes one image, sends it with sensor data and face metrics to the
 * server, and checks the verdict against the configured allowances; other modes return the URIs
 * directly. Every outcome, including cancel and errors, ends in sendBackResult, which notifies the
 * handler and finishes the activity.
 */
package ai.syvevia.faceclient.ui;

import ai.syvevia.faceclient.config.DTFaceConfig;
import ai.syvevia.faceclient.config.LivenessConfig;
import ai.syvevia.faceclient.exception.DTException;
import ai.syvevia.faceclient.handlers.FaceCaptureCompletionHandler;
import ai.syvevia.faceclient.handlers.LogListener;
import ai.syvevia.faceclient.model.DescModel;
import ai.syvevia.faceclient.model.FLFMRequestModel;
import ai.syvevia.faceclient.model.FLFMResponseModel;
import ai.syvevia.faceclient.model.LivenessConfigResponseModel;
import ai.syvevia.faceclient.model.UserLogModel;
import ai.syvevia.faceclient.model.UserLogRequestModel;
import ai.syvevia.faceclient.network.RetryInterceptor;
import ai.syvevia.faceclient.utils.CameraConfigMapper;
import ai.syvevia.faceclient.utils.SyveViaEnvironment;
import ai.syvevia.faceclient.utils.GlobalData;
import ai.syvevia.faceclient.utils.LogEvent;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.camera.CameraFragment;
import callback.ApiCallback;
import app.dispatch.CameraController;
import liveness.LivenessConfigCallback;
import prefs.PreferenceHolder;
import rest.ApiService;
import rest.RetrofitClient;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.caltevex.android.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Host activity for one session. Instance fields hold per-session state (config, captured URIs,
 * latest face log, sensor data); the completion handler and log listener are static so start can
 * hand them over before the activity exists.
 */
@Keep
public class DTFaceActivity extends AppCompatActivity {
    public static final String TAG = DTFaceActivity.class.getSimpleName();
    /**
     * Read from the "dtFaceConfig" extra in onCreate; the titles, descriptions, camera flags,
     * client reference id and allowance flags all come from it.
     */
    private DTFaceConfig faceConfig;
    /**
     * Created in onCreate but only committed in startFaceCapture, after its argument bundle has
     * received the log flag and the chosen liveness config.
     */
    private Fragment fragmentObject;
    private Bundle fragmentBundle;
    /**
     * Checked by allPermissionsGranted; the request code below is matched again in
     * onRequestPermissionsResult.
     */
    private final String[] REQUIRED_PERMISSIONS = {Manifest.permission.CAMERA};
    private int REQUEST_CODE_PERMISSIONS = 1001;
    /**
     * Both URIs are set in onImageURIUpdate, and parseResponse puts their paths into the success
     * payload.
     */
    private Uri photoUri;
    private Uri croppedPhotoUri;
    /**
     * Starts as a default object so the sensor and logging helpers have something to read before a
     * real config arrives; startFlow or the fetch callbacks replace it with a cached, fetched or
     * fallback config.
     */
    private LivenessConfig livenessConfig = new LivenessConfig();
    /**
     * Latest face-tracking log. Inside this class only onBackPressed creates one; otherwise it
     * stays null unless assigned through this public field, and null makes isFaceDetected false
     * and leaves the user log out of the request.
     */
    public UserLogModel logObject;
    /**
     * Shared by all instances: start stores it, and sendBackResult clears it after delivering a
     * result.
     */
    static FaceCaptureCompletionHandler handler;
    /**
     * Static so start can store it before the activity exists; onDestroy clears it.
     */
    private static LogListener logListener;
    /**
     * Filled by stopCaptureAndGetSensorData at capture time; stays empty when sensor capture is
     * off or no sensor helper is registered.
     */
    String sensorData = "";


    /**
     * Checks run in a fixed order. A null handler returns silently because there is nowhere to
     * report. After that, an uninitialised global state, a null config and a null context each
     * send one error to the handler and stop. A null listener keeps the listener already stored
     * rather than clearing it.
     */
    public static void start(Context context, DTFaceConfig faceConfig, FaceCaptureCompletionHandler completionHandler, LogListener logListener) {
        if (logListener != null){
            DTFaceActivity.logListener = logListener;
        }
        if (completionHandler != null) {
            handler = completionHandler;
        } else {
            return;
        }

        if (!GlobalData.getInstance().isInitiated()) {
            handler.onResult(new DTException(DTException.SyveViaSdkErrorCode.INIT_NOT_CALLED), null);
            return;
        }

        if (faceConfig == null) {
            handler.onResult(new DTException(DTException.SyveViaSdkErrorCode.INVALID_INPUT, "FaceConfig Should not be null"), null);
            return;
        }

        if (context == null) {
            handler.onResult(new DTException(DTException.SyveViaSdkErrorCode.INVALID_INPUT, "Context should not be null"), null);
            return;
        }

        Intent intent = new Intent(context, DTFaceActivity.class);
        // The config travels as a Serializable extra and is read back with getSerializableExtra in
        // onCreate.
        intent.putExtra("dtFaceConfig", faceConfig);
        context.startActivity(intent);
    }

    /**
     * Passes a null listener, so any listener stored by an earlier call stays in place.
     */
    public static void start(Context context, DTFaceConfig faceConfig, FaceCaptureCompletionHandler completionHandler) {
        start(context, faceConfig, completionHandler, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        TextView tv = findViewById(R.id.title);
        LinearLayout poweredBy = findViewById(R.id.powered_by_layout);
        faceConfig = (DTFaceConfig) getIntent().getSerializableExtra("dtFaceConfig");
        if (faceConfig != null) {
            // A custom title is applied only when it is non-empty; otherwise the layout's own text
            // stays.
            if (!TextUtils.isEmpty(faceConfig.getFaceCaptureTitle())) {
                tv.setText(faceConfig.getFaceCaptureTitle());
            }
            // Guarded because the layout may not contain the powered-by view.
            if(poweredBy != null){
                if(faceConfig.isShowPoweredBy()){
                    poweredBy.setVisibility(View.VISIBLE);
                }else{
                    poweredBy.setVisibility(View.GONE);
                }
            }

        }

        ImageView back = findViewById(R.id.close_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button goes through onBackPressed, so the cancel log and the cancel
                // result are sent as for the system back key.
                onBackPressed();
            }
        });

        // The on-screen description texts are packed into the fragment's argument bundle, together
        // with the DT_* camera keys below. Facing is stored as its enum string.
        fragmentBundle = DescModel.parseThis(faceConfig.getFaceLiveDescription(), faceConfig.getFaceNonLiveDescription(),
                faceConfig.getFaceEyesClosedDescription(), faceConfig.getMultipleFacesDescription(), faceConfig.getMoveCameraAwayDescription(),
                faceConfig.getMoveCameraClosureDescription());
        fragmentBundle.putString("DT_CAMERA_FACING", faceConfig.getFacing().toString());
        fragmentBundle.putBoolean("DT_AUTO_CAPTURE", faceConfig.isAutoCaptureEnabled());
        fragmentBundle.putBoolean("DT_CAMERAX", faceConfig.shouldUseCameraX());

        fragmentObject = new CameraFragment();

        // startFlow runs only once camera permission is held; otherwise the answer arrives in
        // onRequestPermissionsResult, which either starts the flow or ends the session.
        if (allPermissionsGranted()) {
            startFlow();
        } else {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }
    }

    /**
     * Returns false at the first permission not granted; with the single camera entry this equals
     * the camera check.
     */
    private boolean allPermissionsGranted() {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True once the log shows any tracking activity: an event other than INIT, or a nonzero
     * bounding-box percent, face Y angle, face Z angle or device angle. A null log, or a log still
     * at INIT with all four values at 0, counts as no face.
     */
    public boolean isFaceDetected() {
        return logObject == null ? false
                : (!logObject.getEvent().equals(LogEvent.INIT.toString()) || logObject.getBoundingBoxPercent() != 0 ||
                logObject.getFaceYAngle() != 0 || logObject.getFaceZAngle() != 0 ||
                logObject.getDeviceAngle() != 0);
    }

    public boolean isLogEnabled(){
        // Logging needs both a nonzero logState from the liveness config and a registered
        // listener; the fallback config sets logState 0, which turns logging off.
        return (this.livenessConfig.getLogState() != 0 && logListener != null);
    }

    public void sendLog(@NonNull UserLogModel userLogModel) {
        // Exceptions from the listener are caught and dropped, so a failing listener does not
        // interrupt the capture flow.
        try {
            if (isLogEnabled()) {
                logListener.onLog(faceConfig.getClientRefId(), livenessConfig.getClientSessionId(), userLogModel.getMapObject());
            }
        } catch (Exception e) {}
    }

    @Override
    public void onBackPressed() {
        // Must be read before the event is overwritten with CANCEL below, because any non-INIT
        // event would make isFaceDetected return true.
        boolean faceDetectedShown = isFaceDetected();
        // With no tracking log yet, a blank one is created just to carry the cancel event.
        if (logObject == null) {
            logObject = new UserLogModel();
        }
        logObject.setEvent(LogEvent.CANCEL.toString());
        sendLog(logObject);

        if (handler != null) {
            // FACE_NOT_DETECTED_USER_CANCELLED is chosen only when no face was seen and the
            // config's fallback is exactly "yes". For example, fallback "yes" with a log still at
            // INIT and all metrics 0 gives that code; a detected face, or fallback "no" or null,
            // gives USER_CANCELLED.
            if (faceDetectedShown || livenessConfig.getFallback() == null || !livenessConfig.getFallback().equals("yes")) {
                sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.USER_CANCELLED), null);
            } else {
                sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.FACE_NOT_DETECTED_USER_CANCELLED), null);
            }
        }

        // Runs even when no handler remains, so the activity still closes.
        super.onBackPressed();
    }

    public void onImageURIUpdate(Uri imgURI, Uri cropImgURI) {
        // Sensor recording is stopped first so sensorData already holds the recording when
        // checkAndSendResult builds the request.
        stopCaptureAndGetSensorData();
        photoUri = imgURI;
        croppedPhotoUri = cropImgURI;
        // The CAPTURE event is logged only if a tracking log exists.
        if (logObject != null){
            logObject.setEvent(LogEvent.CAPTURE.toString());
            sendLog(logObject);
        }
        checkAndSendResult(photoUri, croppedPhotoUri);
    }

    public void sendBackResult(DTException exception, JSONObject responseObject) {
        try {
            // The handler is read into a local and set to null after it is called, so a later
            // call, such as a back press after the server result, does not notify the caller
            // again; finish still runs each time.
            FaceCaptureCompletionHandler cb = DTFaceActivity.handler;
            if (cb != null) {
                cb.onResult(exception, responseObject);
                DTFaceActivity.handler = null;
            }
        } catch (Throwable t) {
            
        }

        try {
            finish();
        } catch (Throwable t) {
            
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the static listener does not outlive this activity; the next start must pass
        // one again.
        logListener = null;
        try {
            // Retry teardown runs only when retry codes are configured, the same condition
            // getApiResult uses to pick the retrying client.
            if (GlobalData.getInstance() != null && GlobalData.getInstance().getRetryHttpCodes() != null && !GlobalData.getInstance().getRetryHttpCodes().isEmpty()) {
                try {
                    // drop the retrying client and stop any pending retries
                    if (RetrofitClient.retryRetrofit != null) {
                        RetrofitClient.retryRetrofit = null;
                    }
                    RetryInterceptor.getInstance().setCanceled(true);
                } catch (Throwable t) {
                }
            }
        } catch (Throwable ignore) {}
    }

    /**
     * Converts the server's booleans to "yes"/"no" strings and the confidence to a string under
     * hyphenated keys, and keeps the raw object under api_response. Keys absent from the input are
     * left out: for example, is_live true with liveness_confidence 0.93 gives live "yes" and
     * liveness-prediction-confidence "0.93" with no face-aligned key. Any JSON exception returns
     * null.
     */
    private JSONObject makeJsonResponse(JSONObject jsonObject) {
        try {

            JSONObject returnObject = new JSONObject();
            if (jsonObject.has("is_live")) {
                if (jsonObject.getBoolean("is_live")) {
                    returnObject.put("live", "yes");
                } else {
                    returnObject.put("live", "no");
                }
            }

            if (jsonObject.has("liveness_confidence")) {
                returnObject.put("liveness-prediction-confidence", String.valueOf(jsonObject.getDouble("liveness_confidence")));
            }

            if (jsonObject.has("is_face_aligned")) {
                if (jsonObject.getBoolean("is_face_aligned")) {
                    returnObject.put("face-aligned", "yes");
                } else {
                    returnObject.put("face-aligned", "no");
                }
            }

            returnObject.put("api_response", jsonObject);

            return returnObject;

        } catch (Exception ignored) {

        }
        return null;
    }


    private void parseResponse(FLFMResponseModel responseModel) {
        try {
            JsonElement result = responseModel.getResult();
            // The Gson element is turned back into JSON text and reparsed so the checks below can
            // use org.json lookups.
            JSONObject jsonObject = new JSONObject(result.toString());

            JSONObject sendResponse = new JSONObject();

            // Paths, not full URI strings, are returned to the caller.
            sendResponse.put("imageUri", photoUri.getPath());
            sendResponse.put("croppedImageUri", croppedPhotoUri.getPath());

            sendResponse.put("reqId", responseModel.getReqId());

            if (!TextUtils.isEmpty(responseModel.getModelVersion())) {
                sendResponse.put("modelVersion", responseModel.getModelVersion());
            }

            sendResponse.put("result", makeJsonResponse(jsonObject));

            if (faceConfig != null) {
                JSONObject errorResponse = null;
                // The full response goes along with a rejection only when isResponseInError is
                // "yes"; otherwise a rejection carries null.
                if (faceConfig.isResponseInError().equals("yes")) {
                    errorResponse = sendResponse;
                }

                // Checks run in a fixed order and the first match wins: if multiple faces and
                // closed eyes are both flagged and both disallowed, only MULTIPLE_FACE is
                // reported. A check applies only when its allowance is "no" and the key is
                // present; the alignment check fires on a false flag.
                if (faceConfig.isAllowMultipleFaces().equals("no") && jsonObject.has("multiple_face_detected") && jsonObject.getBoolean("multiple_face_detected")) {
                    sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.MULTIPLE_FACE), errorResponse);
                } else if (faceConfig.isAllowEyesClosed().equals("no") && jsonObject.has("eye_closed") && jsonObject.getBoolean("eye_closed")) {
                    sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.EYES_CLOSED), errorResponse);
                } else if (faceConfig.isAllowBlurFace().equals("no") && jsonObject.has("is_person_image_blurry") && jsonObject.getBoolean("is_person_image_blurry")) {
                    sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.BLUR_FACE), errorResponse);
                } else if (faceConfig.isAllowFaceMask().equals("no") && jsonObject.has("has_mask") && jsonObject.getBoolean("has_mask")){
                    sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.FACE_MASK), errorResponse);
                } else if (faceConfig.isAllowNonAlignedFace().equals("no") && jsonObject.has("is_face_aligned") && !jsonObject.getBoolean("is_face_aligned")) {
                    sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.NON_ALIGNED_FACE), errorResponse);
                } else if (faceConfig.isAllowLowLightImage().equals("no") && jsonObject.has("is_low_light_image") && jsonObject.getBoolean("is_low_light_image")) {
                    sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.LOW_LIGHT_IMAGE), errorResponse);
                } else if (faceConfig.isAllowOccludedFace().equals("no") && jsonObject.has("is_face_occluded") && jsonObject.getBoolean("is_face_occluded")) {
                    sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.OCCLUDED_FACE), errorResponse);
                } else {
                    // Success is reached only when no disallowed trait was flagged.
                    sendBackResult(null, sendResponse);
                }
            } else {
                // Without a config no allowance checks are made and the response is returned as a
                // success.
                sendBackResult(null, sendResponse);
            }
        } catch (Exception e) {
            // Any failure while building the result, such as a missing key type or a null URI,
            // ends the session with INTERNAL_ERROR and the exception message appended, or nothing
            // appended if it has none.
            String error = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "";
            sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.INTERNAL_ERROR, "Internal error, " + error), null);
        }
    }

    private void getApiResult(FLFMRequestModel flfmRequestModel) {

        // Every status passed to onStatus ends the activity with SERVER_ERROR, with the status
        // appended.
        // A successful response body reaches onResult and goes through parseResponse.
        CameraController callback = new CameraController() {
            // The camera lifecycle hooks do nothing here; this instance only receives the outcome
            // passed on by ApiCallback.
            @Override
            public void open() {
            }

            @Override
            public void release() {
            }

            @Override
            public void resume() {
            }

            @Override
            public void pause() {
            }

            @Override
            public void stop() {
            }

            @Override
            public void onStatus(String status) {
                DTException exception = new DTException(DTException.SyveViaSdkErrorCode.SERVER_ERROR, "Server Error, " + status);
                sendBackResult(exception, null);
            }

            @Override
            public void onResult(JSONObject jsonObject, boolean success) {
                // The body is reparsed through Gson into the response model before the verdict
                // checks.
                parseResponse(new Gson().fromJson(jsonObject.toString(), FLFMResponseModel.class));
            }
        };
        // Builds the HTTP Basic credential from clientId:clientSecret; NO_WRAP keeps the encoded
        // value on one line so it can sit in the header.
        String basic = GlobalData.getInstance().getClientId() + ":" + GlobalData.getInstance().getClientSecret();
        String base64string = Base64.encodeToString(basic.getBytes(), Base64.NO_WRAP);

        ApiService apiService;
        // The retrying client is used when the liveness config supplied retry codes, which
        // startFaceCapture copies into global state before any capture.
        if (GlobalData.getInstance() != null && GlobalData.getInstance().getRetryHttpCodes() != null && !GlobalData.getInstance().getRetryHttpCodes().isEmpty()) {
            apiService = RetrofitClient.getRetryClient(GlobalData.getInstance().getEnv()).create(ApiService.class);
        } else {
            SyveViaEnvironment env = GlobalData.getInstance().getEnv();
            // the plain client is created once and shared
            synchronized (RetrofitClient.class) {
                // Locking on the class means two first calls running at once build only one
                // instance.
                if (RetrofitClient.retrofit == null) {
                    RetrofitClient.retrofit = new Retrofit.Builder()
                            .baseUrl(env.getBaseUrl())
                            .client(RetrofitClient.buildHttpClient(40L))
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                }
            }
            apiService = RetrofitClient.retrofit.create(ApiService.class);
        }

        // The call runs asynchronously; its outcome comes back through the callback above, which
        // ends the session either way.
        Call<FLFMResponseModel> call = apiService.send("Basic " + base64string, flfmRequestModel);
        call.enqueue(new ApiCallback(callback));
    }

    private void getLivenessConfig() {
        // For client reference "abc" this gives "abc_" followed by the current milliseconds; the
        // same id is stored in the config and used for logs and for the capture request.
        String clientSessionId = faceConfig.getClientRefId() + "_" + System.currentTimeMillis();
        String clientId = GlobalData.getInstance().getClientId();
        String clientSecret = GlobalData.getInstance().getClientSecret();
        // Back camera maps to 2, every other facing to 1.
        int cameraType = faceConfig.getFacing() == DTFaceConfig.CameraFacing.BACK ? 2 : 1;
        new LivenessConfigCallback(){
            @Override
            public void onSuccess(LivenessConfigResponseModel model) {
                LivenessConfig livenessCfg = CameraConfigMapper.toLivenessConfig(model.getResult());
                DTFaceActivity.this.livenessConfig = livenessCfg;
                // Turns a relative lifetime into an absolute deadline: expiryInSeconds 3600 gives
                // a timestamp 3,600,000 ms after now. The 1000L makes the multiplication long, so
                // large lifetimes do not overflow int.
                DTFaceActivity.this.livenessConfig.setExpiryTimestamp((DTFaceActivity.this.livenessConfig.getExpiryInSeconds() * 1000L) + System.currentTimeMillis());
                DTFaceActivity.this.livenessConfig.setClientSessionId(clientSessionId);
                try {
                    PreferenceHolder preferenceHolder = PreferenceHolder.getInstance();
                    // One cache entry per client id; startFlow reads the same key.
                    String key = "DT_LIVENESS_CONFIG_" + clientId;
                    String value = new Gson().toJson(DTFaceActivity.this.livenessConfig);
                    SharedPreferences prefs = preferenceHolder.prefs;
                    if (prefs != null) {
                        preferenceHolder.editor = prefs.edit();
                        preferenceHolder.editor.putString(key, value);
                        preferenceHolder.editor.apply();
                    }
                } catch (Exception e) {
                    // the fetched config is used even when it cannot be cached
                }
                // Capture starts only after the config is assigned and the cache write has been
                // tried.
                startFaceCapture();
            }

            @Override
            public void onFallback() {
                // Built locally and never written to the cache, so the next session fetches again.
                // Its expiry timestamp is not set, logState 0 turns logging off, and the empty
                // retry list makes getApiResult use the plain client.
                LivenessConfig livenessCfg = new LivenessConfig();
                livenessCfg.setLogState(0);
                livenessCfg.setCameraMaxAngle(-1.0f);
                livenessCfg.setCameraMinAngle(-1.0f);
                livenessCfg.setFaceMaxAngle(12);
                livenessCfg.setFaceMinAngle(-12);
                livenessCfg.setBoundingBoxMinPercent(30);
                livenessCfg.setBoundingBoxMaxPercent(97);
                livenessCfg.setPerformanceMode(1);
                livenessCfg.setTriggerType(3);
                livenessCfg.setCameraType(3);
                livenessCfg.setFallback("no");
                livenessCfg.setCaptureSensorData("yes");
                livenessCfg.setExpiryInSeconds(3600);
                livenessCfg.setCameraBackgroundThread(0);
                livenessCfg.setRetryHttpCodes(Collections.emptyList());
                DTFaceActivity.this.livenessConfig = livenessCfg;
                DTFaceActivity.this.livenessConfig.setClientSessionId(clientSessionId);
                startFaceCapture();
            }

            @Override
            public void onError() {
                // A failed fetch ends the session before the camera fragment is ever added.
                sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.SERVER_ERROR), null);
            }
        }.fetch(GlobalData.getInstance().getEnv(),clientId,clientSecret, faceConfig.getClientRefId(), clientSessionId, cameraType,false);
    }

    public void checkAndSendResult(Uri imgUri, Uri cropImgUri) {
        // Only texture-liveness mode sends the image to the server; other modes return the
        // captured paths directly.
        if (faceConfig.getMode() == DTFaceConfig.LivenessMode.TEXTURELIVENESS) {
            Uri imgUri1;
            // Trigger type 3 sends the full image; any other trigger type sends the cropped one.
            if (livenessConfig.getTriggerType() == 3) {
                imgUri1 = imgUri;
            } else {
                imgUri1 = cropImgUri;
            }

            FLFMRequestModel requestModel = fetchParamsForRESTAPIRequest(imgUri1);
            // Null means the image could not be opened, read or encoded.
            if (requestModel == null) {
                sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.INTERNAL_ERROR), null);
                return;
            }
            requestModel.setClientRefId(faceConfig.getClientRefId());
            requestModel.setClientSessionId(livenessConfig.getClientSessionId());
            requestModel.setTriggerType(String.valueOf(livenessConfig.getTriggerType()));
            requestModel.setSdkVersion("1.3.2");
            requestModel.setAllowMultipleFace(faceConfig.isAllowMultipleFaces());
            requestModel.setAllowEyesClosed(faceConfig.isAllowEyesClosed());
            requestModel.setAllowBlurFace(faceConfig.isAllowBlurFace());
            requestModel.setAllowFaceMask(faceConfig.isAllowFaceMask());
            requestModel.setAllowNonAlignedFace(faceConfig.isAllowNonAlignedFace());
            requestModel.setAllowLowLightImage(faceConfig.isAllowLowLightImage());
            requestModel.setAllowOccludedFace(faceConfig.isAllowOccludedFace());
            // Sensor data is attached only when the config asks for it; otherwise the field is not
            // set.
            if (livenessConfig.getCaptureSensorData().equals("yes")){
                requestModel.setSensorData(sensorData);
            }
            // Tags the request with a source string chosen by camera facing.
            String imageSource = faceConfig.getFacing() == DTFaceConfig.CameraFacing.BACK ? "AndBackcam" : "AndFrntcam";
            requestModel.setImageSource(imageSource);

            if (logObject != null) {
                UserLogRequestModel userLogRequestModel = new UserLogRequestModel();
                // Each metric is checked on its own, and a NaN is sent as 0 while the other
                // metrics keep their values.
                if (Float.isNaN(logObject.getDeviceAngle())) {
                    userLogRequestModel.setDeviceAngle(0.0f);
                } else {
                    userLogRequestModel.setDeviceAngle(logObject.getDeviceAngle());
                }
                if (Float.isNaN(logObject.getBoundingBoxPercent())) {
                    userLogRequestModel.setBoundingBoxPercent(0);
                } else {
                    userLogRequestModel.setBoundingBoxPercent(logObject.getBoundingBoxPercent());
                }
                if (Float.isNaN(logObject.getFaceYAngle())) {
                    userLogRequestModel.setFaceYAngle(0.0f);
                } else {
                    userLogRequestModel.setFaceYAngle(logObject.getFaceYAngle());
                }
                if (Float.isNaN(logObject.getFaceZAngle())) {
                    userLogRequestModel.setFaceZAngle(0.0f);
                } else {
                    userLogRequestModel.setFaceZAngle(logObject.getFaceZAngle());
                }
                userLogRequestModel.setTimestamp(logObject.getTimestamp());
                requestModel.setUserLog(userLogRequestModel);
            }

            // The request is sent asynchronously; the session ends in the response callbacks.
            getApiResult(requestModel);

        } else {
            // Without a server call the result carries only the two paths; a null URI raises an
            // exception and ends in INTERNAL_ERROR.
            try {
                JSONObject sendResponse = new JSONObject();

                sendResponse.put("imageUri", imgUri.getPath());
                sendResponse.put("croppedImageUri", cropImgUri.getPath());

                sendBackResult(null, sendResponse);
            } catch (Exception e) {
                DTException exception = new DTException(DTException.SyveViaSdkErrorCode.INTERNAL_ERROR);
                sendBackResult(exception, null);
            }
        }
    }

    public String convertByteArrayToBase64String(byte[] image) {
        // Flag 0 is Base64.DEFAULT, which inserts line breaks, unlike the NO_WRAP form used for
        // the auth header.
        return Base64.encodeToString(image, 0);
    }

    /**
     * Reads in 1024-byte chunks until read returns -1; a 2500-byte stream arrives as 1024, 1024
     * and 452 bytes. The stream is not closed here; the caller closes it.
     */
    public byte[] getBytes(InputStream is) throws IOException {
        ByteArrayOutputStream byteBuff = new ByteArrayOutputStream();

        int buffSize = 1024;
        byte[] buff = new byte[buffSize];

        int len = 0;
        while ((len = is.read(buff)) != -1) {
            byteBuff.write(buff, 0, len);
        }

        return byteBuff.toByteArray();
    }

    /**
     * Returns a request holding the whole file as Base64, or null when opening, reading or
     * encoding fails.
     */
    public FLFMRequestModel fetchParamsForRESTAPIRequest(Uri fileUri) {

        InputStream inputStream = null;
        try {
            // Opening through the ContentResolver lets both content: and file: URIs be read.
            inputStream = getContentResolver().openInputStream(fileUri);
            byte[] bytes = getBytes(inputStream);

            String base64imgStr = convertByteArrayToBase64String(bytes);


            return new FLFMRequestModel(base64imgStr);

        } catch (Exception e) {
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ignored) {
                // a stream that fails to close yields no request
                return null;
            }
        }
        return null;
    }

    private void startFlow() {
        String clientId = GlobalData.getInstance().getClientId();

        PreferenceHolder preferenceHolder = PreferenceHolder.getInstance();
        if (preferenceHolder.prefs == null){
            // The holder is shared, so prefs are opened only once.
            preferenceHolder.prefs = getSharedPreferences("SYVEVIA", Context.MODE_PRIVATE);
        }

        // a cached config is reused until it expires
        SharedPreferences prefs = PreferenceHolder.getInstance().prefs;
        // An empty string stands for no cached config and triggers a fetch.
        String livenessConfig = "";
        if (prefs != null) {
            livenessConfig = prefs.getString("DT_LIVENESS_CONFIG_" + clientId, "");
        }
        if (livenessConfig.isEmpty()) {
            getLivenessConfig();
        } else {
            // The cached config is restored with its stored session id and expiry timestamp, so a
            // reused config keeps its earlier session id.
            this.livenessConfig = new Gson().fromJson(livenessConfig, LivenessConfig.class);
            // A deadline already in the past, even by 1 ms, forces a fresh fetch.
            if (this.livenessConfig.getExpiryTimestamp() < System.currentTimeMillis()) {
                getLivenessConfig();
            } else {
                startFaceCapture();
            }
        }
    }


    public void startFaceCapture(){

        // Published globally before the first request so getApiResult and onDestroy act on this
        // config's retry list.
        GlobalData.getInstance().setRetryHttpCodes(livenessConfig.getRetryHttpCodes());
        // The log flag is computed now, when the final config is known, because the fragment reads
        // it from its arguments.
        fragmentBundle.putBoolean("DT_LOG_ENABLED", isLogEnabled());
        fragmentBundle.putSerializable("DT_FL_LIVENESS_CONFIG", livenessConfig);
        fragmentObject.setArguments(fragmentBundle);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Adds the camera fragment into the content_area container; capture cannot begin before
        // this commit.
        transaction.add(R.id.content_area, fragmentObject);
        transaction.commit();

        // Sensor recording starts together with the camera.
        startSensorDataCapture();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes are ignored. The permission state is checked again instead of
        // reading grantResults.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                startFlow();
            } else {
                sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.PERMISSION_NOT_GRANTED), null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recording restarts after each pause, because onPause clears it.
        if (livenessConfig != null){
            startSensorDataCapture();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing on pause discards any recording in progress; sensorData keeps only what was
        // stopped at capture time.
        clearAndStopSensorCapture();
    }

    private void startSensorDataCapture(){
        try {
            // Each of the three sensor helpers runs only when the config says "yes" and a sensor
            // helper is registered, and drops any exception.
            if (livenessConfig.getCaptureSensorData().equals("yes")) {
                if (GlobalData.getInstance().getDtSensorBiometrics() != null) {
                    // For client reference "abc" the id is "dtsdk_abc_" plus the current
                    // milliseconds plus ".zip".
                    String captureId = "dtsdk_"+ faceConfig.getClientRefId() + "_" + System.currentTimeMillis() + ".zip";
                    GlobalData.getInstance().getDtSensorBiometrics().startCapturingSensorData(captureId);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void stopCaptureAndGetSensorData() {
        try {
            if (livenessConfig.getCaptureSensorData().equals("yes")) {
                if (GlobalData.getInstance().getDtSensorBiometrics() != null) {
                    // Stored so checkAndSendResult can add it to the request.
                    sensorData = GlobalData.getInstance().getDtSensorBiometrics().stopCapturingAndGetSensorData();
                }
            }
        } catch (Exception ignored) {

        }
    }

    private void clearAndStopSensorCapture(){
        try {
            if (livenessConfig.getCaptureSensorData().equals("yes")) {
                if (GlobalData.getInstance().getDtSensorBiometrics() != null) {
                    // Ends the recording without keeping its data.
                    GlobalData.getInstance().getDtSensorBiometrics().clearAndStopSensorCapturing();
                }
            }
        } catch (Exception ignored) {

        }
    }
}

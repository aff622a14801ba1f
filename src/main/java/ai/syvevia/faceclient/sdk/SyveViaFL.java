/*
 * Public entry point that stores client credentials and the environment in GlobalData, opens the
 * SYVEVIA shared preferences and creates the sensor helper. It can also prefetch liveness
 * configurations ahead of use. init validates its inputs and throws DTException on the first bad
 * one. prefetchConfigs looks up a cached JSON entry in preferences for each requested challenge
 * label. When none is cached or the entry has expired, it starts a LivenessConfigCallback fetch,
 * whose success hands the response to a LivenessConfigTask on a background thread. The two timeout
 * setters store positive values in GlobalData.
 */
package ai.syvevia.faceclient.sdk;

import ai.syvevia.faceclient.config.DTFLConfig;
import ai.syvevia.faceclient.config.LivenessConfig;
import ai.syvevia.faceclient.exception.DTException;
import ai.syvevia.faceclient.model.LivenessConfigResponseModel;
import ai.syvevia.faceclient.utils.DTSensorBiometrics;
import ai.syvevia.faceclient.utils.SyveViaEnvironment;
import ai.syvevia.faceclient.utils.GlobalData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import liveness.LivenessConfigCallback;

import prefs.PreferenceHolder;

import task.LivenessConfigTask;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Keep
public class SyveViaFL {

    public static final String TAG = "SyveViaFL";
    private static SyveViaFL syveviaFL = null;

    /**
     * Returns the singleton instance, creating it on first use.
     */
    public static SyveViaFL getInstance() {
        if (syveviaFL == null) {
            syveviaFL = new SyveViaFL();
        }
        return syveviaFL;
    }

    /**
     * Builds the device and session identifiers for one challenge label and starts a fetch.
     * Results arrive only through the callback, and errors inside onSuccess are swallowed, so
     * nothing is reported back to the caller.
     */
    private static void getLivenessConfig(Context context, SyveViaEnvironment syveViaEnvironment, String livenessChallengeLabel, String action, int livenessChallengeLength) {
        @SuppressLint("HardwareIds") String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // A null ANDROID_ID becomes empty, so the session id is then just "_" plus the time, such
        // as "_1234".
        if (androidId == null) {
            androidId = "";
        }

        String finalAndroidId = androidId;
        // Device id, underscore, current epoch milliseconds: id "abc" at 1234 ms gives "abc_1234".
        // The same session id goes to both fetch and the task.
        String sessionId = finalAndroidId + "_" + System.currentTimeMillis();

        LivenessConfigCallback livenessConfigCallback = new LivenessConfigCallback() {
            @Override
            public final void onStart() {

            }

            @Override
            public final void onFinish() {

            }

            @Override
            public final void onSuccess(LivenessConfigResponseModel responseModel) {
                try {
                    // Each success gets a new single-thread executor to run the task off the
                    // callback's thread. shutdown right after execute still lets the queued task
                    // finish, then lets the thread end.
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    if (executorService != null) {
                        try {
                            executorService.execute(new LivenessConfigTask(livenessChallengeLabel, responseModel, sessionId, livenessChallengeLength));
                        } catch (Throwable throwable) {
                        }
                        executorService.shutdown();
                    }
                } catch (Throwable throwable) {
                }

            }

        };

        // The callback starts its own fetch with the environment, label, action, device id,
        // session id and two fixed extra arguments.
        livenessConfigCallback.fetch(syveViaEnvironment, livenessChallengeLabel, action, finalAndroidId, sessionId, 1, true);


    }


    /**
     * Initializes the SDK with the client credentials and the environment from the config.
     *
     * @param applicationContext context used for preferences and sensors
     * @param config             initialization properties
     */
    public static void init(Context applicationContext, DTFLConfig config, String clientId, String clientSecret) throws Exception {
        // Checks run in this order and stop at the first failure, so only one error is reported.
        // Empty strings count as missing for the id and the secret.
        if (applicationContext == null) {
            throw new DTException(DTException.SyveViaSdkErrorCode.INVALID_INPUT, "Context should not be null");
        }
        if (TextUtils.isEmpty(clientId)) {
            throw new DTException(DTException.SyveViaSdkErrorCode.INVALID_INPUT, "Client id should not be null");
        } else if (TextUtils.isEmpty(clientSecret)) {
            throw new DTException(DTException.SyveViaSdkErrorCode.INVALID_INPUT, "Client secret should not be null");
        } else if (config == null) {
            throw new DTException(DTException.SyveViaSdkErrorCode.INVALID_INPUT, "DTFLConfig should not be null");
        } else if (config.getSyveViaEnvironment() == null) {
            throw new DTException(DTException.SyveViaSdkErrorCode.INVALID_INPUT, "SyveviaEnvironment should be mentioned in DTFLConfig");
        }
        PreferenceHolder preferenceStore = PreferenceHolder.getInstance();
        // Preferences are opened once through the shared holder. A later init or prefetch with
        // another context reuses the first one.
        if (preferenceStore.prefs == null) {
            preferenceStore.prefs = applicationContext.getSharedPreferences("SYVEVIA", Context.MODE_PRIVATE);
        }
        // State is written only after every check has passed, so a failed init leaves GlobalData
        // untouched.
        GlobalData.getInstance().setInitiated(true);
        GlobalData.getInstance().setClientId(clientId);
        GlobalData.getInstance().setClientSecret(clientSecret);
        GlobalData.getInstance().setEnv(config.getSyveViaEnvironment());
        DTSensorBiometrics dtSensorBiometrics = new DTSensorBiometrics(applicationContext, false);
        GlobalData.getInstance().setDtSensorBiometrics(dtSensorBiometrics);
    }

    public static void prefetchConfigs(Context context, SyveViaEnvironment syveViaEnvironment, Map<String, String> livenessChallengeMap, int livenessChallengeLength) {

        if (context == null) {
            return;
        }

        // A missing context, no labels or a negative length returns silently; a length of zero is
        // accepted.
        if (livenessChallengeMap == null || livenessChallengeMap.isEmpty() || livenessChallengeLength < 0) {
            return;
        }

        // Opening preferences here as well lets the cache lookup below work even when init has not
        // run.
        PreferenceHolder preferenceStore = PreferenceHolder.getInstance();
        if (preferenceStore.prefs == null) {
            preferenceStore.prefs = context.getSharedPreferences("SYVEVIA", Context.MODE_PRIVATE);
        }

        // Each key is a challenge label and its value is the action sent with that label's fetch.
        // Labels are handled independently, so only expired or missing entries cause fetches.
        for (Map.Entry<String, String> stringStringEntry : livenessChallengeMap.entrySet()) {
            String livenessChallengeLabel = stringStringEntry.getKey();
            String action = stringStringEntry.getValue();

            String savedValue = "";
            SharedPreferences sharedPreferences = PreferenceHolder.getInstance().prefs;
            if (sharedPreferences != null) {
                savedValue = sharedPreferences.getString("DT_LIVENESS_CONFIG_" + livenessChallengeLabel, "");
            }

            // A cached config is reused until its expiry timestamp falls below the current epoch
            // milliseconds. For example, expiry 1000 with the time at 2000 triggers a refetch. An
            // empty or missing entry always fetches.
            if (!savedValue.isEmpty()) {
                LivenessConfig savedConfig = new Gson().fromJson(savedValue, LivenessConfig.class);
                boolean isTimeExpired = savedConfig.getExpiryTimestamp() < System.currentTimeMillis();

                if (isTimeExpired) {
                    getLivenessConfig(context, syveViaEnvironment, livenessChallengeLabel, action, livenessChallengeLength);
                }
            } else {
                getLivenessConfig(context, syveViaEnvironment, livenessChallengeLabel, action, livenessChallengeLength);
            }

        }


    }

    /**
     * Zero or negative values are ignored, and the previously stored timeout stays in effect.
     */
    public static void setLaunchConfigCallTimeout(int connectTimeoutMillis) {
        if (connectTimeoutMillis > 0) {
            GlobalData.getInstance().setLaunchConfigCallTimeout(connectTimeoutMillis);
        }
    }

    /**
     * Same rule as the launch timeout: only positive values reach GlobalData.
     */
    public static void setPrefetchConfigCallTimeout(int connectTimeoutMillis) {
        if (connectTimeoutMillis > 0) {
            GlobalData.getInstance().setPrefetchConfigCallTimeout(connectTimeoutMillis);
        }
    }


}

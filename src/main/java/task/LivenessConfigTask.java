package task;

import ai.syvevia.faceclient.config.LivenessConfig;
import ai.syvevia.faceclient.model.LivenessConfigResponseModel;
import ai.syvevia.faceclient.utils.CameraConfigMapper;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import prefs.PreferenceHolder;

/**
 * Caches a prefetched liveness config under "DT_LIVENESS_CONFIG_<clientId>", the key the capture
 * screen reads, valid for expiryInSeconds from now.
 */
public class LivenessConfigTask implements Runnable {
    private final String clientId;
    private final LivenessConfigResponseModel responseModel;
    private final String clientSessionId;
    private final int expiryInSeconds;

    public LivenessConfigTask(String clientId, LivenessConfigResponseModel responseModel, String clientSessionId, int expiryInSeconds) {
        this.clientId = clientId;
        this.responseModel = responseModel;
        this.clientSessionId = clientSessionId;
        this.expiryInSeconds = expiryInSeconds;
    }

    @Override
    public void run() {
        LivenessConfig livenessConfig = CameraConfigMapper.toLivenessConfig(responseModel.getResult());
        livenessConfig.setExpiryTimestamp(expiryInSeconds * 1000L + System.currentTimeMillis());
        livenessConfig.setClientSessionId(clientSessionId);
        SharedPreferences prefs = PreferenceHolder.getInstance().prefs;
        if (prefs != null) {
            prefs.edit().putString("DT_LIVENESS_CONFIG_" + clientId, new Gson().toJson(livenessConfig)).apply();
        }
    }
}

package callback;

import ai.syvevia.faceclient.model.FLFMResponseModel;

import androidx.annotation.NonNull;

import app.dispatch.CameraController;

import com.google.gson.Gson;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands the upload's outcome to the capture screen: a successful body as JSON to onResult, any
 * other response code or failure as a status text to onStatus.
 */
public class ApiCallback implements Callback<FLFMResponseModel> {
    private final CameraController callback;

    public ApiCallback(CameraController callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(@NonNull Call<FLFMResponseModel> call, @NonNull Response<FLFMResponseModel> response) {
        FLFMResponseModel body = response.body();
        if (response.isSuccessful() && body != null) {
            try {
                callback.onResult(new JSONObject(new Gson().toJson(body)), true);
            } catch (Exception e) {
                callback.onStatus(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "");
            }
        } else {
            callback.onStatus(String.valueOf(response.code()));
        }
    }

    @Override
    public void onFailure(@NonNull Call<FLFMResponseModel> call, @NonNull Throwable t) {
        callback.onStatus(t.getLocalizedMessage() != null ? t.getLocalizedMessage() : "");
    }
}

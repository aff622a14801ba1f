package liveness;

import ai.syvevia.faceclient.model.LivenessConfigRequestModel;
import ai.syvevia.faceclient.model.LivenessConfigResponseModel;
import ai.syvevia.faceclient.utils.GlobalData;
import ai.syvevia.faceclient.utils.SyveViaEnvironment;

import android.os.Build;
import android.util.Base64;

import androidx.annotation.NonNull;

import rest.ApiService;
import rest.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fetches the liveness config from the environment's server. A response with a result goes to
 * onSuccess; any other response or a failed call to onFallback (the caller's defaults); a request
 * that cannot be made to onError. onStart and onFinish bracket every fetch.
 */
public abstract class LivenessConfigCallback {

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess(LivenessConfigResponseModel responseModel) {
    }

    public void onFallback() {
    }

    public void onError() {
    }

    /**
     * cameraFacing is 1 for the front camera and 2 for the back one. A prefetch uses the prefetch
     * timeout, a launch the launch timeout.
     */
    public void fetch(SyveViaEnvironment env, String clientId, String clientSecret, String clientRefId, String clientSessionId, int cameraFacing, boolean prefetch) {
        onStart();
        try {
            LivenessConfigRequestModel requestModel = new LivenessConfigRequestModel();
            requestModel.setClientId(clientId);
            requestModel.setClientRefId(clientRefId);
            requestModel.setClientSessionId(clientSessionId);
            requestModel.setCameraFacing(cameraFacing);
            requestModel.setManufacturer(Build.MANUFACTURER);
            requestModel.setModel(Build.MODEL);
            requestModel.setOsVersion(Build.VERSION.RELEASE);
            requestModel.setSdkVersion("1.3.2");

            int timeout = prefetch ? GlobalData.getInstance().getPrefetchConfigCallTimeout() : GlobalData.getInstance().getLaunchConfigCallTimeout();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(env.getBaseUrl())
                    .client(RetrofitClient.buildHttpClient(timeout))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            String basic = clientId + ":" + clientSecret;
            String authorization = "Basic " + Base64.encodeToString(basic.getBytes(), Base64.NO_WRAP);

            retrofit.create(ApiService.class).getConfig(authorization, requestModel).enqueue(new Callback<LivenessConfigResponseModel>() {
                @Override
                public void onResponse(@NonNull Call<LivenessConfigResponseModel> call, @NonNull Response<LivenessConfigResponseModel> response) {
                    LivenessConfigResponseModel body = response.body();
                    if (response.isSuccessful() && body != null && body.getResult() != null) {
                        onSuccess(body);
                    } else {
                        onFallback();
                    }
                    onFinish();
                }

                @Override
                public void onFailure(@NonNull Call<LivenessConfigResponseModel> call, @NonNull Throwable t) {
                    onFallback();
                    onFinish();
                }
            });
        } catch (Exception e) {
            onError();
            onFinish();
        }
    }
}

package rest;

import ai.syvevia.faceclient.model.FLFMRequestModel;
import ai.syvevia.faceclient.model.FLFMResponseModel;
import ai.syvevia.faceclient.model.LivenessConfigRequestModel;
import ai.syvevia.faceclient.model.LivenessConfigResponseModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The liveness API, relative to the environment's base URL. Both calls take a Basic auth header
 * built from the client id and secret.
 */
public interface ApiService {

    @POST("liveness")
    Call<FLFMResponseModel> send(@Header("Authorization") String authorization, @Body FLFMRequestModel body);

    @POST("config")
    Call<LivenessConfigResponseModel> getConfig(@Header("Authorization") String authorization, @Body LivenessConfigRequestModel body);
}

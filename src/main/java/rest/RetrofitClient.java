package rest;

import ai.syvevia.faceclient.network.RetryInterceptor;
import ai.syvevia.faceclient.utils.SyveViaEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients of the liveness API. The plain client is built by DTFaceActivity; the retrying
 * one, with RetryInterceptor, is built here once and dropped when the capture screen ends.
 */
public class RetrofitClient {
    public static Retrofit retrofit;
    public static Retrofit retryRetrofit;

    public static synchronized Retrofit getRetryClient(SyveViaEnvironment env) {
        if (retryRetrofit == null) {
            OkHttpClient client = buildHttpClient(40L).newBuilder()
                    .addInterceptor(RetryInterceptor.getInstance())
                    .build();
            retryRetrofit = new Retrofit.Builder()
                    .baseUrl(env.getBaseUrl())
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retryRetrofit;
    }

    /**
     * Connect, read and write timeouts all in seconds.
     */
    public static OkHttpClient buildHttpClient(long timeoutSeconds) {
        return new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
    }
}

package com.example.myapplication.Tool;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the clients that talk to the backend. Its address is the setting "server.url" (a system
 * property), so each run points the app at its own server.
 */
public class RetrofitClient {
    public static final String SERVER_URL_SETTING = "server.url";

    public static String getBaseUrl() {
        return System.getProperty(SERVER_URL_SETTING, "http://localhost:8080/");
    }

    public static OkHttpClient getHttpClient(String token) {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new AuthInterceptor(token))
                .build();
    }

    public static Retrofit getClient(String token) {
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(getHttpClient(token))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}

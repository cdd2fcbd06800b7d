/*
 * Retrofit interface for authentication calls; each method returns an unsent Call that the caller
 * must execute or enqueue before any request goes out.
 */
package com.example.myapplication.api;

import com.example.myapplication.LoginActivity;
import com.example.myapplication.model.ApiResponse;
import com.example.myapplication.model.LoginEntity;
import com.example.myapplication.model.LoginRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface AuthApi {
    /**
     * The leading slash makes Retrofit resolve this path from the host root of the base URL,
     * dropping any path the base URL has.
     */
    @POST("/auth/login")
    Call<ApiResponse<LoginEntity>> login(@Body LoginRequest request);
    // 修改密码接口

    @PUT("/auth/modify-password")
    Call<ApiResponse<Void>> modifyPassword(@Body LoginActivity.ChangePasswordRequest request);
}

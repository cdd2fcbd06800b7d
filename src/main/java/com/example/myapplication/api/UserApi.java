/*
 * Retrofit interface for fetching the user list, with the token in the Authorization header and
 * each filter as a query parameter.
 */
package com.example.myapplication.api;

import com.example.myapplication.model.PageResult;
import com.example.myapplication.model.UserInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface UserApi {
    /**
     * Retrofit leaves out a query parameter whose argument is null, so callers pass null to skip a
     * filter. The reply is read directly as a PageResult, not wrapped in ApiResponse like the
     * login call.
     */
    @GET("/user/list")
    Call<PageResult<UserInfo>> getUserList(
            @Header("Authorization") String token,
            @Query("account") String account,
            @Query("deptId") String deptId,
            @Query("mobile") String mobile,
            @Query("name") String name,
            @Query("userCode") String userCode,
            @Query("userStatus") String userStatus,
            @Query("userType") String userType
    );
}

/*
 * Retrofit declarations for the two backend lookups the app makes: the list of every project, and
 * the turbines of one project, whose id is sent as the projectId query parameter.
 */
package com.example.myapplication.api;

import com.example.myapplication.model.ApiResponse;
import com.example.myapplication.model.Project;
import com.example.myapplication.model.Turbine;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ProjectApi {
    @GET("project/list")
    Call<ApiResponse<List<Project>>> getProjectList();

    @GET("turbine/list")
    Call<ApiResponse<List<Turbine>>> getTurbineList(@Query("projectId") String projectId);
}

package com.example.myapplication.Service;

import android.widget.Toast;

import com.example.myapplication.model.ApiResponse;
import com.example.myapplication.model.Turbine;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The server's turbine list for the floating window, handed to the UI thread. The turbines are
 * saved off the UI thread and shown; any failure shows its message and the saved turbines instead.
 */
public class FloatingWindowCallback implements Callback<ApiResponse<List<Turbine>>> {
    public final FloatingWindowService service;

    public FloatingWindowCallback(FloatingWindowService service) {
        this.service = service;
    }

    @Override
    public void onResponse(Call<ApiResponse<List<Turbine>>> call, Response<ApiResponse<List<Turbine>>> response) {
        ApiResponse<List<Turbine>> body = response.body();
        if (!response.isSuccessful() || body == null) {
            service.mainHandler.post(new FloatingWindowStringRunnable(this, "服务器错误: " + response.code(), 1));
        } else if (body.getCode() != 200) {
            service.mainHandler.post(new FloatingWindowStringRunnable(this, body.getMsg(), 0));
        } else {
            service.executor.execute(new FloatingWindowListRunnable(this, body.getData(), 0));
            service.mainHandler.post(new FloatingWindowListRunnable(this, body.getData(), 1));
        }
    }

    @Override
    public void onFailure(Call<ApiResponse<List<Turbine>>> call, Throwable t) {
        service.mainHandler.post(new FloatingWindowStringRunnable(this, "网络错误: " + t.getMessage(), 2));
    }

    public static void forwardSaveTurbines(FloatingWindowCallback callback, List<Turbine> turbines) {
        try {
            callback.service.turbineDao.deleteByProjectId(callback.service.projectId);
            callback.service.turbineDao.insertAll(turbines);
        } catch (Exception e) {
            callback.service.mainHandler.post(new FloatingWindowResultRunnable(0, callback, e));
        }
    }

    public static void forwardDataLoaded(FloatingWindowCallback callback, List<Turbine> turbines) {
        List<String> names = new ArrayList<>();
        for (Turbine turbine : turbines) {
            names.add(turbine.turbineName);
        }
        FloatingWindowService.forwardLoadTurbinesResult(callback.service, names);
    }

    public static void forwardSaveErrorMessage(FloatingWindowCallback callback, Exception e) {
        Toast.makeText(callback.service, "保存机组失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    public static void forwardResponseMessage(FloatingWindowCallback callback, String message) {
        showLocalTurbines(callback, "获取机组失败: " + message);
    }

    public static void forwardServerErrorMessage(FloatingWindowCallback callback, String message) {
        showLocalTurbines(callback, message);
    }

    public static void forwardFailureMessage(FloatingWindowCallback callback, String message) {
        showLocalTurbines(callback, message);
    }

    private static void showLocalTurbines(FloatingWindowCallback callback, String message) {
        Toast.makeText(callback.service, message + "，显示本地保存的机组", Toast.LENGTH_SHORT).show();
        callback.service.executor.execute(new FloatingWindowTaskRunnable(callback.service, 0));
    }
}

/*
 * UI-thread runnable that turns a Retrofit response from the login screen's calls into feedback
 * for the user. Mode 0 handles a failed login: it builds a message from the HTTP error body and
 * posts it through LoginDialogTask as a toast. Any other mode handles a password-change reply. It
 * reports success or the server's refusal from the ApiResponse body, and otherwise shows the error
 * body directly as a toast.
 */
package com.example.myapplication;

import android.widget.Toast;

import com.example.myapplication.model.ApiResponse;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class ResponseToastTask implements Runnable {
    public final int mode;
    public final LoginActivity activity;
    public final Response response;

    public ResponseToastTask(LoginActivity activity, Response response, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.response = response;
    }

    @Override
    public final void run() {
        LoginActivity loginActivity = this.activity;
        switch (this.mode) {
            case 0: {
                int errorCode = LoginActivity.DEFAULT_ERROR_CODE;
                ResponseBody errorBody = response.errorBody();
                // Three levels of message: the bare prefix when there is no error body, the
                // fallback when the body exists but cannot be read, and the body text when
                // string() succeeds.
                String message = "认证失败: ";
                if (errorBody != null) {
                    message = "认证失败: 无法读取错误详情";
                    try {
                        // string() consumes the OkHttp body, so it can be read only once.
                        message = "认证失败: " + response.errorBody().string();
                    } catch (IOException e) {
                        // keep the fallback message
                    }
                }
                loginActivity.mainHandler.post(new LoginDialogTask(loginActivity, message, 2));
                return;
            }
            default: {
                int errorCode = LoginActivity.DEFAULT_ERROR_CODE;
                if (response.isSuccessful() && response.body() != null) {
                    // A 2xx response can still carry a refusal; isSuccess() on the ApiResponse
                    // decides which toast appears.
                    if (((ApiResponse) response.body()).isSuccess()) {
                        Toast.makeText(loginActivity, "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Toast.makeText(loginActivity, "密码修改失败: " + ((ApiResponse) response.body()).toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Reached for a non-2xx response or a 2xx response with no body; the message is
                // built in the same three levels as mode 0.
                ResponseBody errorBody = response.errorBody();
                String message = "修改密码失败: ";
                if (errorBody != null) {
                    message = "修改密码失败: 无法读取错误详情";
                    try {
                        message = "修改密码失败: " + response.errorBody().string();
                    } catch (IOException e) {
                        // keep the fallback message
                    }
                }
                Toast.makeText(loginActivity, message, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}

/*
 * Runnable posted to the UI thread that reports an exception from a login-screen background task
 * as a short toast. Mode 0 labels it as a login error (LoginFlowTask step 4), and any other mode
 * as a password-change error (step 3).
 */
package com.example.myapplication;

import android.widget.Toast;

public final class ErrorToastTask implements Runnable {
    public final int mode;
    public final LoginActivity activity;
    public final Exception error;

    public ErrorToastTask(LoginActivity activity, Exception error, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run() {
        LoginActivity loginActivity = this.activity;
        switch (this.mode) {
            case 0: {
                int errorCode = LoginActivity.DEFAULT_ERROR_CODE;
                // If getMessage() returns null, string concatenation puts the text "null" in the
                // toast.
                Toast.makeText(loginActivity, "登录出错: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                int errorCode = LoginActivity.DEFAULT_ERROR_CODE;
                Toast.makeText(loginActivity, "修改密码出错: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}

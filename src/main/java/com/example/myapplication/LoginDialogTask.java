/*
 * UI-thread runnable that shows one of three kinds of feedback on the login screen, chosen by
 * mode, with text as the payload. Mode 0 shows a dialog holding the text and a button that copies
 * it through CopyAndClearListener. Mode 1 builds the change-password dialog, where text is the
 * username whose password changes. Any other mode shows text as a short toast. LoginFlowTask posts
 * mode 1 when the server demands a password change and mode 2 for login failures.
 */
package com.example.myapplication;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public final class LoginDialogTask implements Runnable {
    public final int mode;
    public final LoginActivity activity;
    public final String text;

    public LoginDialogTask(LoginActivity activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        LoginActivity loginActivity = this.activity;
        switch (this.mode) {
            case 0: {
                int errorCode = LoginActivity.DEFAULT_ERROR_CODE;
                new AlertDialog.Builder(loginActivity).setTitle("API接口定义不合法").setMessage(text).setPositiveButton("复制定义", new CopyAndClearListener(loginActivity, text, 0)).setNegativeButton("关闭", null).show();
                return;
            }
            case 1: {
                int errorCode = LoginActivity.DEFAULT_ERROR_CODE;
                AlertDialog.Builder builder = new AlertDialog.Builder(loginActivity).setTitle("请修改密码");
                // The inflated layout supplies the three password fields; the listener keeps
                // references to them and reads them only when the confirm button is pressed.
                View dialogView = loginActivity.getLayoutInflater().inflate(R.layout.dialog_change_password, null);
                EditText oldPasswordInput = (EditText) dialogView.findViewById(R.id.etOldPassword);
                EditText newPasswordInput = (EditText) dialogView.findViewById(R.id.etNewPassword);
                EditText confirmPasswordInput = (EditText) dialogView.findViewById(R.id.etConfirmPassword);
                // Mode 0 of the listener sends the request through LoginFlowTask step 3.
                ChangePasswordClickListener changePasswordClickListener = new ChangePasswordClickListener(loginActivity, oldPasswordInput, newPasswordInput, confirmPasswordInput, this.text, 0);
                builder.setView(dialogView);
                builder.setPositiveButton("确认", changePasswordClickListener);
                builder.setNegativeButton("取消", null);
                // Not cancelable, so back or an outside tap cannot dismiss it; only the two
                // buttons close it.
                builder.setCancelable(false);
                builder.show();
                return;
            }
            default: {
                int errorCode = LoginActivity.DEFAULT_ERROR_CODE;
                Toast.makeText(loginActivity, text, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}

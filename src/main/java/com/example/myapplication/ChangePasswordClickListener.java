/*
 * Positive-button handler for the change-password dialog, shared by the login screen and the main
 * screen. It trims the three password fields and sends the request only when the new password
 * matches the confirmation; otherwise it shows a mismatch toast. A matching request is handed to
 * the owning activity's executor so the network call stays off the UI thread. Mode 0 expects a
 * LoginActivity and starts LoginFlowTask step 3, and any other mode expects a MainActivity and
 * starts AudioTask action 4. Both tasks receive username, old password, new password in that
 * order.
 */
package com.example.myapplication;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public final class ChangePasswordClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final AppCompatActivity activity;
    public final EditText oldPasswordInput;
    public final EditText newPasswordInput;
    public final EditText confirmPasswordInput;
    public final String username;

    public ChangePasswordClickListener(AppCompatActivity activity, EditText oldPasswordInput, EditText newPasswordInput, EditText confirmPasswordInput, String username, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.oldPasswordInput = oldPasswordInput;
        this.newPasswordInput = newPasswordInput;
        this.confirmPasswordInput = confirmPasswordInput;
        this.username = username;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppCompatActivity appCompatActivity = this.activity;
        // The cast in each branch must match the mode; a MainActivity passed with mode 0 throws
        // ClassCastException.
        switch (this.mode) {
            case 0: {
                int errorCode = LoginActivity.DEFAULT_ERROR_CODE;
                LoginActivity loginActivity = (LoginActivity) appCompatActivity;
                String oldPassword = oldPasswordInput.getText().toString().trim();
                String newPassword = newPasswordInput.getText().toString().trim();
                // The comparison is on trimmed text, so "abc " and "abc" count as equal, and an
                // empty new password with an empty confirmation also passes.
                if (newPassword.equals(confirmPasswordInput.getText().toString().trim())) {
                    loginActivity.executor.execute(new LoginFlowTask(loginActivity, this.username, oldPassword, newPassword, 3));
                    return;
                } else {
                    Toast.makeText(loginActivity, "新密码与确认密码不匹配", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            default: {
                MainActivity mainActivity = (MainActivity) appCompatActivity;
                String oldPassword = oldPasswordInput.getText().toString().trim();
                String newPassword = newPasswordInput.getText().toString().trim();
                if (newPassword.equals(confirmPasswordInput.getText().toString().trim())) {
                    // Action 4 falls into AudioTask's default branch, which performs the password
                    // change.
                    mainActivity.executor.execute(new AudioTask(this.username, oldPassword, newPassword, 4, mainActivity));
                    return;
                } else {
                    Toast.makeText(mainActivity, "新密码与确认密码不匹配", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    }
}

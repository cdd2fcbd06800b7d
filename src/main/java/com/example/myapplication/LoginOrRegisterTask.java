/*
 * UI-thread runnable that finishes the local part of login after LoginFlowTask step 4 has checked
 * whether the user exists. A known user is verified with checkUser, and a new one is registered
 * with addUser. Either success calls onLoginSuccess with the same four values. A wrong password or
 * a failed insert only shows a toast and leaves the user on the login screen.
 */
package com.example.myapplication;

import android.widget.Toast;

public final class LoginOrRegisterTask implements Runnable {
    public final LoginActivity activity;
    public final boolean userExists;
    public final String username;
    public final String password;
    public final String projectName;
    public final String projectId;

    public LoginOrRegisterTask(LoginActivity activity, boolean userExists, String username, String password, String projectName, String projectId) {
        this.activity = activity;
        this.userExists = userExists;
        this.username = username;
        this.password = password;
        this.projectName = projectName;
        this.projectId = projectId;
    }

    @Override
    public final void run() {
        LoginActivity loginActivity = this.activity;
        if (userExists) {
            if (loginActivity.dbHelper.checkUser(username, password)) {
                loginActivity.onLoginSuccess(username, projectName, projectId, password);
                return;
            } else {
                Toast.makeText(loginActivity, "密码错误", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // A user not yet in the local database is registered with the project name and id, so the
        // first login on a device creates the local account.
        if (loginActivity.dbHelper.addUser(username, password, projectName, projectId)) {
            loginActivity.onLoginSuccess(username, projectName, projectId, password);
        } else {
            Toast.makeText(loginActivity, "注册失败", Toast.LENGTH_SHORT).show();
        }
    }
}

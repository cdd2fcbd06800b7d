/*
 * Runnable that runs the login screen's sign-in and password-change work on a background executor.
 * The step field selects the stage, and the meaning of the three strings changes with it. Step 5,
 * the default, is the online login: it encrypts the password and calls the auth server. On success
 * it stores the token, mirrors the password into the local database and fetches the user's display
 * name, then queues step 0, 1 or 2. Those three steps, like the offline path in
 * LoginButtonClickListener, only reorder their arguments and queue step 4. Step 4 parses the
 * project, saves the credentials and checks the local user, and step 3 sends a password change.
 * Results reach the UI through runOnUiThread or mainHandler.
 */
package com.example.myapplication;

import android.os.Handler;
import android.util.Pair;

import com.example.myapplication.Tool.RetrofitClient;
import com.example.myapplication.Tool.ShowError;
import com.example.myapplication.api.AuthApi;
import com.example.myapplication.api.UserApi;
import com.example.myapplication.model.ApiResponse;
import com.example.myapplication.model.LoginEntity;
import com.example.myapplication.model.LoginRequest;
import com.example.myapplication.model.PageResult;
import com.example.myapplication.model.UserInfo;

import java.io.IOException;
import java.util.concurrent.Executor;

import retrofit2.Response;

public final class LoginFlowTask implements Runnable {
    public final int step;
    public final LoginActivity activity;
    /**
     * Username for steps 0 to 3 and step 5; for step 4 it holds the raw project input.
     */
    public final String firstValue;
    public final String secondValue;
    public final String thirdValue;

    public LoginFlowTask(LoginActivity activity, String firstValue, String secondValue, String thirdValue, int step) {
        this.step = step;
        this.activity = activity;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

    @Override
    public final void run() {
        String first = this.firstValue;
        // Steps 0, 1 and 2 do the same thing; which one runs only records whether step 5's name
        // lookup succeeded, failed, or threw an IOException.
        switch (this.step) {
            case 0: {
                int errorCode = LoginActivity.DEFAULT_ERROR_CODE;
                String password = this.secondValue;
                String project = this.thirdValue;
                // Reorders (username, password, project) into the (project, username, password)
                // order that step 4 reads.
                activity.executor.execute(new LoginFlowTask(activity, project, first, password, 4));
                return;
            }
            case 1: {
                int errorCode = LoginActivity.DEFAULT_ERROR_CODE;
                String password = this.secondValue;
                String project = this.thirdValue;
                activity.executor.execute(new LoginFlowTask(activity, project, first, password, 4));
                return;
            }
            case 2: {
                int errorCode = LoginActivity.DEFAULT_ERROR_CODE;
                String password = this.secondValue;
                String project = this.thirdValue;
                activity.executor.execute(new LoginFlowTask(activity, project, first, password, 4));
                return;
            }
            case 3: {
                String oldPassword = this.secondValue;
                String newPassword = this.thirdValue;
                int errorCode = LoginActivity.DEFAULT_ERROR_CODE;
                try {
                    // Each password is encrypted with the username, the same way step 5 encrypts
                    // the login password.
                    String encryptedOld = activity.encryptPassword(first, oldPassword);
                    String encryptedNew = activity.encryptPassword(first, newPassword);
                    // Uses the token that step 5 stored under auth_token, or an empty string if
                    // none has been stored.
                    Response<ApiResponse<Void>> response = RetrofitClient.getClient(activity.prefs.getString("auth_token", "")).create(AuthApi.class).modifyPassword(new LoginActivity.ChangePasswordRequest(first, encryptedOld, encryptedNew)).execute();
                    // ResponseToastTask mode 1 reports success, a refusal in the body, or the HTTP
                    // error body as a toast.
                    activity.runOnUiThread(new ResponseToastTask(activity, response, 1));
                    return;
                } catch (Exception e) {
                    activity.runOnUiThread(new ErrorToastTask(activity, e, 1));
                    return;
                }
            }
            case 4: {
                String username = this.secondValue;
                String password = this.thirdValue;
                int errorCode = LoginActivity.DEFAULT_ERROR_CODE;
                try {
                    // parseProjectInput splits the project field into name and id; an exception
                    // here, or from the database calls below, ends in the login-error toast.
                    Pair<String, String> project = activity.parseProjectInput(first);
                    String projectName = (String) project.first;
                    String projectId = (String) project.second;
                    activity.saveCredentials(username, password, projectId, projectName);
                    // The lookup runs on this background thread, and only its boolean result goes
                    // to LoginOrRegisterTask, which then verifies or registers.
                    boolean userExists = activity.dbHelper.userExists(username);
                    LoginOrRegisterTask loginOrRegisterTask = new LoginOrRegisterTask(activity, userExists, username, password, projectName, projectId);
                    activity.runOnUiThread(loginOrRegisterTask);
                    return;
                } catch (Exception e) {
                    activity.runOnUiThread(new ErrorToastTask(activity, e, 0));
                    return;
                }
            }
            default: {
                String password = this.secondValue;
                String project = this.thirdValue;
                Handler handler = activity.mainHandler;
                ShowError showError = activity.errorHandler;
                Executor executor = activity.executor;
                try {
                    String encryptedPassword = activity.encryptPassword(first, password);
                    LoginRequest loginRequest = new LoginRequest(first, encryptedPassword);
                    Response<ApiResponse<LoginEntity>> loginResponse = RetrofitClient.getClient(activity.prefs.getString("auth_token", "")).create(AuthApi.class).login(loginRequest).execute();
                    // A non-2xx status or an empty body goes to ResponseToastTask mode 0, which
                    // reads the HTTP error body.
                    if (!loginResponse.isSuccessful() || loginResponse.body() == null) {
                        activity.runOnUiThread(new ResponseToastTask(activity, loginResponse, 0));
                        return;
                    }
                    // 500200: the server asks for a password change before login
                    if (loginResponse.body().getCode() == 500200) {
                        // Opens the change-password dialog for this username; no token is stored
                        // and step 4 is not reached.
                        activity.runOnUiThread(new LoginDialogTask(activity, first, 1));
                        return;
                    }
                    // Any code other than 200 and 500200 falls through to the password-error toast
                    // below.
                    int code = loginResponse.body().getCode();
                    if (code == 200) {
                        activity.token = loginResponse.body().getData().getTokenValue();
                        // The token is written to prefs before the name lookup, so later calls
                        // such as step 3 can read it there.
                        activity.prefs.edit().putString("auth_token", activity.token).apply();
                        // The server has just accepted this password, so the local check that follows must too.
                        activity.dbHelper.updatePassword(first, password);
                        UserApi userApi = RetrofitClient.getClient(activity.token).create(UserApi.class);
                        String token = activity.token;
                        try {
                            // Only the username filter is set; all other query parameters are
                            // null.
                            Response<PageResult<UserInfo>> userResponse = userApi.getUserList(token, first, null, null, null, null, null, null).execute();
                            // The first row's name is used as the display name; a non-200 code or
                            // an empty row list counts as failure.
                            if (userResponse.isSuccessful() && userResponse.body() != null && userResponse.body().getCode() == 200 && !userResponse.body().getRows().isEmpty()) {
                                String name = userResponse.body().getRows().get(0).getName();
                                activity.prefs.edit().putString("name", name).apply();
                                executor.execute(new LoginFlowTask(activity, first, password, project, 0));
                                return;
                            }
                            // With a null body the message is the HTTP status instead, for example
                            // "HTTP 404".
                            showError.showErrorDialog("查询姓名失败", userResponse.body() != null ? userResponse.body().getMsg() : "HTTP " + userResponse.code());
                            // An empty name replaces any value stored by an earlier login.
                            activity.prefs.edit().putString("name", "").apply();
                            executor.execute(new LoginFlowTask(activity, first, password, project, 1));
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            showError.showErrorDialog("出现异常:", e.getMessage());
                            executor.execute(new LoginFlowTask(activity, first, password, project, 2));
                            return;
                        }
                    }
                    handler.post(new LoginDialogTask(activity, "密码出错" + loginResponse.body().toString(), 2));
                    return;
                } catch (Exception e) {
                    handler.post(new LoginDialogTask(activity, "认证出错:" + e.getMessage(), 2));
                    return;
                }
            }
        }
    }
}

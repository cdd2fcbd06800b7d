/*
 * Click handler for the two login-screen buttons, told apart by mode. The clear button resets the
 * project field and both labels, refetches projects and reopens the suggestion dropdown. The login
 * button requires username, password and project all to be non-blank. It then chooses an online or
 * offline path by inspecting the active network and runs a LoginFlowTask on the activity's
 * executor.
 */
package com.example.myapplication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.Toast;

public final class LoginButtonClickListener implements View.OnClickListener {
    /**
     * Mode values for the constructor; any value other than 0 behaves as BTN_LOGIN.
     */
    public static final int BTN_CLEAR_PROJECT = 0;
    public static final int BTN_LOGIN = 1;
    public final int mode;
    public final LoginActivity activity;

    public LoginButtonClickListener(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                LoginActivity loginActivity = this.activity;
                loginActivity.projectInput.setText("");
                loginActivity.selectedProjectNameView.setText("项目名称：未选择");
                loginActivity.selectedProjectIdView.setText("项目ID：未选择");
                loginActivity.fetchProjects();
                ProjectSuggestAdapter adapter = (ProjectSuggestAdapter) loginActivity.projectAdapter;
                // The filter runs with an empty query before showDropDown() opens the list.
                new ProjectFilter(adapter).filter("");
                loginActivity.projectInput.showDropDown();
                return;
            }
            default: {
                LoginActivity loginActivity = this.activity;
                String username = loginActivity.usernameInput.getText().toString().trim();
                String password = loginActivity.passwordInput.getText().toString().trim();
                String project = loginActivity.projectInput.getText().toString().trim();
                // The fields are trimmed first, so input made only of spaces counts as empty and
                // leads to the toast below.
                if (!username.isEmpty() && !password.isEmpty() && !project.isEmpty()) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) loginActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null) {
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                        // online via Wi-Fi, cellular or Ethernet: log in against the server
                        if (networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                            // Step 5 is the server login and takes its values as (username,
                            // password, project).
                            loginActivity.executor.execute(new LoginFlowTask(loginActivity, username, password, project, 5));
                            return;
                        }
                    }
                    // Reached when there is no connectivity service, no active network, or only a
                    // transport other than the three above. Step 4 checks the user against the
                    // local database and reads the values in a different order: (project,
                    // username, password).
                    loginActivity.executor.execute(new LoginFlowTask(loginActivity, project, username, password, 4));
                    return;
                }
                Toast.makeText(loginActivity, "请填写所有字段", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}

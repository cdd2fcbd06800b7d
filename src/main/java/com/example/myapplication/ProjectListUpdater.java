/*
 * UI-thread runnable that replaces the login screen's project list with the given projects and
 * tells the adapter to redraw. Mode 0 is for data read from the local cache and says so in a long
 * toast. Any other mode first saves the projects to the local database and only then updates the
 * list. A failed save leaves the shown list unchanged and is reported through DisplayTaskRunnable.
 */
package com.example.myapplication;

import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public final class ProjectListUpdater implements Runnable {
    public final int mode;
    public final LoginActivity activity;
    public final List projects;

    public ProjectListUpdater(LoginActivity activity, List projects, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.projects = projects;
    }

    @Override
    public final void run() {
        LoginActivity loginActivity = this.activity;
        switch (this.mode) {
            case 0: {
                ArrayList projectList = loginActivity.projectList;
                // The shared list is cleared and refilled in place, and notifyDataSetChanged()
                // then makes the adapter redraw from it.
                projectList.clear();
                projectList.addAll(projects);
                loginActivity.projectAdapter.notifyDataSetChanged();
                Toast.makeText(loginActivity, "已加载本地缓存数据", Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                int errorCode = LoginActivity.DEFAULT_ERROR_CODE;
                try {
                    // Saving comes first, so an exception here skips the list update entirely.
                    loginActivity.dbHelper.saveProjects(projects);
                    ArrayList projectList = loginActivity.projectList;
                    projectList.clear();
                    projectList.addAll(projects);
                    loginActivity.projectAdapter.notifyDataSetChanged();
                    return;
                } catch (Exception e) {
                    String message = e.getMessage();
                    loginActivity.runOnUiThread(new DisplayTaskRunnable(loginActivity, "数据处理错误", message, 2));
                    return;
                }
            }
        }
    }
}

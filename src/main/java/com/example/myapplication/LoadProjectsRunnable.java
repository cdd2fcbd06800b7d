/*
 * Runs one of two follow-ups chosen by mode. Mode 0 shows a JSON-write success status on the
 * report callback's activity. Any other mode reads all projects from the login activity's helper
 * on the running thread, then passes the list to ProjectListUpdater on the UI thread.
 */
package com.example.myapplication;

import com.example.myapplication.model.Project;

import java.util.List;

public final class LoadProjectsRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public LoadProjectsRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity.ReportCallback callback = (MainActivity.ReportCallback) this.target;
                callback.activity.showStatusMessage("Json写入成功");
                return;
            default:
                LoginActivity loginActivity = (LoginActivity) this.target;
                List<Project> allProjects = loginActivity.dbHelper.getAllProjects();
                loginActivity.runOnUiThread(new ProjectListUpdater(loginActivity, allProjects, 0));
                return;
        }
    }
}

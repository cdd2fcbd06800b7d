/*
 * Handles a tap on a project suggestion. When the item is a Project, it fills both labels and
 * writes "name (id)" into the project input, the text the login button later sends as the project
 * value. Any other item type is logged and reported with a toast, and the fields stay unchanged.
 */
package com.example.myapplication;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.example.myapplication.model.Project;

public final class ProjectItemClickListener implements AdapterView.OnItemClickListener {
    public final LoginActivity activity;

    public ProjectItemClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        int errorCode = LoginActivity.DEFAULT_ERROR_CODE;
        LoginActivity loginActivity = this.activity;
        Object itemAtPosition = parent.getItemAtPosition(position);
        if (itemAtPosition instanceof Project) {
            Project project = (Project) itemAtPosition;
            loginActivity.selectedProjectNameView.setText("项目名称：" + project.getProjectName());
            loginActivity.selectedProjectIdView.setText("项目ID：" + project.getProjectId());
            loginActivity.projectInput.setText(project.getProjectName() + " (" + project.getProjectId() + ")");
        } else {
            Log.e("TYPE_ERROR", "Expected Project but got: " + itemAtPosition.getClass());
            Toast.makeText(loginActivity, "数据格式错误", Toast.LENGTH_SHORT).show();
        }
    }
}

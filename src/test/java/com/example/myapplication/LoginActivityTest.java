package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestBase {
    @Test
    public void opensWithItsFieldsAndTheServersProjects() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(activity.usernameInput);
        assertEquals("项目ID：未选择", ((TextView) activity.findViewById(R.id.tvSelectedProjectId)).getText().toString());
        waitFor("projects", () -> activity.projectList.size() == 3);
    }
}

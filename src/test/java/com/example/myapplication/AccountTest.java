/*
 * Robolectric tests of the account features: changing the password from the main screen, the ways
 * that change is refused, and the admin list of locally stored users. Each test starts from
 * openMain in AppTestBase. The static helpers change, toast and started drive the dialog, wait for
 * toasts and read started intents. The tests then check toasts, intents and the local user table
 * in DatabaseHelper. A successful change sends the user back to the login screen, where the new
 * password must work.
 */
package com.example.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.myapplication.DataBase.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {
    /**
     * Opens the change-password dialog from the main screen, fills its three fields and presses
     * OK. It then idles the main looper so the click's posted work runs before the caller asserts.
     */
    static void change(MainActivity main, String old, String fresh, String confirm) {
        main.findViewById(R.id.btnChangePassword).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etOldPassword)).setText(old);
        ((EditText) d.findViewById(R.id.etNewPassword)).setText(fresh);
        ((EditText) d.findViewById(R.id.etConfirmPassword)).setText(confirm);
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void toast(String prefix) {
        // Polls until the latest toast starts with prefix; String.valueOf turns a missing toast
        // into "null", so startsWith never throws.
        waitFor("toast " + prefix, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(prefix));
    }

    /** The next activity started by a, past the permission requests. */
    static Intent started(android.app.Activity a) {
        // Intents without a component are passed over, so the loop returns the first intent naming
        // a class, or null once the queue is empty.
        Intent i = shadowOf(a).getNextStartedActivity();
        while (i != null && i.getComponent() == null) i = shadowOf(a).getNextStartedActivity();
        return i;
    }

    @Test
    public void changePasswordOnMainScreenThenLogInWithTheNewOne() throws Exception {
        // Seeds the local row with the old password, so the final checkUser shows that the stored
        // password became 654321.
        DatabaseHelper users = new DatabaseHelper(RuntimeEnvironment.getApplication());
        users.addUser("zhangsan", "123456", "P001", "华北风电场");
        MainActivity main = openMain();
        change(main, "123456", "654321", "654321");
        toast("密码修改成功，请重新登录");
        Intent back = started(main);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(main.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        // Waits for the three projects from the server before the form is filled.
        waitFor("projects", () -> login.projectList.size() == 3);
        login.usernameInput.setText("zhangsan");
        login.passwordInput.setText("654321");
        login.projectInput.setText("华北风电场 (P001)");
        login.loginButton.performClick();
        waitFor("main", login::isFinishing);
        Intent next = started(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The new password travels on to MainActivity as an extra.
        assertEquals("654321", next.getStringExtra("password"));
        assertTrue(users.checkUser("zhangsan", "654321"));
    }

    @Test
    public void changePasswordRefusals() throws Exception {
        MainActivity main = openMain();
        // A mismatched confirmation is refused with a toast. It is read at once, without waiting,
        // because change has already idled the looper.
        change(main, "123456", "654321", "111111");
        assertEquals("新密码与确认密码不匹配", ShadowToast.getTextOfLatestToast());
        // A wrong old password gets a toast whose text starts with the failure prefix and carries
        // the server's message.
        change(main, "000000", "654321", "654321");
        toast("密码修改失败: ");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("原密码错误"));
        // With the server stopped, the request fails outright; the main screen stays open and no
        // login screen is started.
        server.stop();
        change(main, "123456", "654321", "654321");
        toast("修改密码出错: ");
        assertFalse(main.isFinishing());
        assertNull(started(main));
    }

    @Test
    public void adminListsMaskedUsersAndDeletesOne() throws Exception {
        DatabaseHelper users = new DatabaseHelper(RuntimeEnvironment.getApplication());
        users.addUser("zhangsan", "123456", "P001", "华北风电场");
        users.addUser("wangwu", "abc123", "P002", "东海风电场");
        MainActivity main = openMain();
        main.findViewById(R.id.btnUsers).performClick();
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class, started(main)).setup().get();
        ListView list = admin.listView;
        // populateItems makes the shadow ListView build its row views so they can be inspected.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        // wangwu is expected in the first row, and the password column shows asterisks instead of
        // the stored text.
        String[] expect = {"wangwu", "******", "东海风电场", "P002"};
        int[] ids = {R.id.tvUsername, R.id.tvPassword, R.id.tvProjectName, R.id.tvProjectId};
        for (int i = 0; i < 4; i++) assertEquals(expect[i], ((TextView) list.getChildAt(0).findViewById(ids[i])).getText().toString());
        assertEquals("******", ((TextView) list.getChildAt(1).findViewById(R.id.tvPassword)).getText().toString());
        // Deleting the second row, zhangsan, shrinks the adapter to one row and removes the user
        // from the database.
        list.getChildAt(1).findViewById(R.id.btnDelete).performClick();
        assertEquals("用户已删除", ShadowToast.getTextOfLatestToast());
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("wangwu", ((TextView) list.getChildAt(0).findViewById(R.id.tvUsername)).getText().toString());
        assertFalse(users.userExists("zhangsan"));
        // The back button finishes the admin screen.
        admin.findViewById(R.id.btnBack).performClick();
        assertTrue(admin.isFinishing());
    }
}

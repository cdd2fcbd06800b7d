/*
 * Robolectric tests of LoginActivity. They cover the project list from the server or its local
 * copy, filtering and picking a project, and remembering a login. They also cover online and
 * offline login, the forced password change and the API definition check. The static helpers at
 * the end open the screen, fill and submit the form, find dialogs by title, read toasts and the
 * clipboard, and wait for MainActivity to start. They also cut the network by giving the active
 * network empty capabilities; ErrorDisplayTest imports these helpers too. Failures are produced
 * with a base URL the server does not serve, or a stopped server.
 */
package com.example.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.myapplication.Tool.RetrofitClient;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class LoginActivityTest extends AppTestBase {
    @Test
    public void opensWithItsFieldsAndProjectsFromServerOrLocalCopy() {
        LoginActivity a = open();
        // Before any pick, the project id label shows the not-selected text.
        assertEquals("项目ID：未选择", text(a, R.id.tvSelectedProjectId));
        assertEquals("", a.usernameInput.getText().toString());
        waitFor("projects", () -> a.projectList.size() == 3);
        // Projects from the server are also found in the local database, in server order.
        assertEquals("[华北风电场 (P001), 东海风电场 (P002), 西北风电场 (P003)]", a.dbHelper.getAllProjects().toString());
        assertEquals(3, a.projectAdapter.getCount());
        // A 404 from the wrong path shows an API failure dialog, and the local copy then fills the
        // same list.
        System.setProperty(RetrofitClient.SERVER_URL_SETTING, server.baseUrl() + "missing/");
        LoginActivity b = open();
        assertTrue(message(dialog("API请求失败")).contains("404"));
        toast("已加载本地缓存数据");
        assertEquals(a.projectList.toString(), b.projectList.toString());
        server.stop();
        // Reset so that the toast wait cannot be satisfied by the toast left over from b.
        ShadowToast.reset();
        LoginActivity c = open();
        dialog("网络连接失败");
        toast("已加载本地缓存数据");
        assertEquals(3, c.projectAdapter.getCount());
    }

    @Test
    public void typingFiltersByNameOrIdAndPickingFillsLabelsThenClearShowsAll() {
        LoginActivity a = open();
        waitFor("projects", () -> a.projectList.size() == 3);
        // p00 matches all three ids P001 to P003, so id matching ignores case.
        a.projectInput.setText("p00");
        waitFor("3 by id", () -> a.projectAdapter.getCount() == 3);
        a.projectInput.setText("东海");
        waitFor("1 by name", () -> a.projectAdapter.getCount() == 1);
        a.projectInput.setText("P003");
        waitFor("P003", () -> a.projectAdapter.getCount() == 1 && a.projectAdapter.getItem(0).getProjectId().equals("P003"));
        // A ListView wrapping the adapter lets the item click listener be called directly for
        // position 0.
        ListView list = new ListView(a);
        list.setAdapter(a.projectAdapter);
        a.projectInput.getOnItemClickListener().onItemClick(list, null, 0, 0);
        assertEquals("西北风电场 (P003)", a.projectInput.getText().toString());
        assertEquals("项目名称:西北风电场", text(a, R.id.tvSelectedProjectName));
        assertEquals("项目ID:P003", text(a, R.id.tvSelectedProjectId));
        // Clearing empties the field and resets both labels; once filtering catches up, all three
        // projects show again.
        a.clearProjectButton.performClick();
        assertEquals("", a.projectInput.getText().toString());
        assertEquals("项目名称：未选择", text(a, R.id.tvSelectedProjectName));
        assertEquals("项目ID：未选择", text(a, R.id.tvSelectedProjectId));
        waitFor("whole list", () -> a.projectAdapter.getCount() == 3);
    }

    @Test
    public void rememberedLoginIsFilledInOnTheNextOpen() {
        // Offline login keeps this test off the server; with remember checked, the fields come
        // back on the next open.
        LoginActivity a = offline(open());
        a.rememberCheckBox.setChecked(true);
        login(a, "wangwu", "abc123", "东海风电场 (P002)");
        main(a);
        LoginActivity b = open();
        assertEquals("wangwu", b.usernameInput.getText().toString());
        assertEquals("abc123", b.passwordInput.getText().toString());
        assertEquals("东海风电场 (P002)", b.projectInput.getText().toString());
        assertEquals("项目名称:东海风电场", text(b, R.id.tvSelectedProjectName));
        assertEquals("项目ID:P002", text(b, R.id.tvSelectedProjectId));
        assertTrue(b.rememberCheckBox.isChecked());
        // Unchecking remember and logging in again drops what was saved, so the next open starts
        // with an empty username.
        b.rememberCheckBox.setChecked(false);
        offline(b).loginButton.performClick();
        main(b);
        assertEquals("", open().usernameInput.getText().toString());
    }

    @Test
    public void onlineLoginOpensMainWithTheRealProject() {
        LoginActivity a = open();
        a.rememberCheckBox.setChecked(true);
        // A wrong password gets a toast starting with 密码出错 and starts no activity.
        login(a, "zhangsan", "bad", "华北风电场 (P001)");
        waitFor("密码出错", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("密码出错"));
        assertNull(shadowOf(a).peekNextStartedActivity());
        login(a, "zhangsan", "123456", "华北风电场 (P001)");
        Intent intent = main(a);
        assertEquals("zhangsan", intent.getStringExtra("username"));
        assertEquals("123456", intent.getStringExtra("password"));
        assertEquals("P001", intent.getStringExtra("projectId"));
        assertEquals("华北风电场", intent.getStringExtra("projectName"));
        // A successful online login stores the name looked up from the server and a 32-character
        // token in prefs, and saves the user locally.
        assertEquals("张三", a.prefs.getString("name", null));
        assertEquals(32, a.prefs.getString("auth_token", "").length());
        assertTrue(a.dbHelper.checkUser("zhangsan", "123456"));
    }

    @Test
    public void aFailedNameLookupIsShownAndTheLoginGoesOn() throws Exception {
        // A one-off HTTP server on a loopback port answers /auth/login with token t1. Every other
        // request, the name lookup included, gets HTTP 500 with an empty JSON object.
        HttpServer lookupFails = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        lookupFails.createContext("/", ex -> {
            boolean login = ex.getRequestURI().getPath().equals("/auth/login");
            byte[] body = (login ? "{\"code\":200,\"data\":{\"tokenValue\":\"t1\"}}" : "{}").getBytes("UTF-8");
            ex.sendResponseHeaders(login ? 200 : 500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        lookupFails.start();
        System.setProperty(RetrofitClient.SERVER_URL_SETTING, "http://localhost:" + lookupFails.getAddress().getPort() + "/");
        try {
            LoginActivity a = open();
            login(a, "zhangsan", "123456", "华北风电场 (P001)");
            // The failed lookup shows HTTP 500 in a dialog, but MainActivity still starts with the
            // username.
            assertEquals("HTTP 500", message(dialog("查询姓名失败")));
            assertEquals("zhangsan", main(a).getStringExtra("username"));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the port open.
            lookupFails.stop(0);
        }
    }

    @Test
    public void offlineLoginChecksOrRegistersTheUserLocally() {
        LoginActivity a = offline(open());
        // An empty password is refused with a toast before any check.
        login(a, "zhangsan", "", "华北风电场 (P001)");
        toast("请填写所有字段");
        // An unknown user logging in offline is registered locally with the password and project
        // that were typed.
        login(a, "zhaoliu", "pw1", "东海风电场 (P002)");
        Intent intent = main(a);
        assertEquals("P002", intent.getStringExtra("projectId"));
        assertEquals("东海风电场", intent.getStringExtra("projectName"));
        // Reads the users table directly: the password, project id and project name are joined
        // with a vertical bar for one comparison.
        try (Cursor c = a.dbHelper.getReadableDatabase().rawQuery(
                "SELECT password, user_project_id, user_project_name FROM users WHERE username = ?", new String[]{"zhaoliu"})) {
            assertTrue(c.moveToFirst());
            assertEquals("pw1|P002|东海风电场", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        }
        LoginActivity b = offline(open());
        login(b, "zhaoliu", "wrong", "东海风电场 (P002)");
        toast("密码错误");
        assertNull(shadowOf(b).peekNextStartedActivity());
        b.passwordInput.setText("pw1");
        // Typing just P001 narrows the list to one project, and the login then uses that project's
        // name.
        b.projectInput.setText("P001");
        waitFor("P001", () -> b.projectList.size() == 1);
        b.loginButton.performClick();
        assertEquals("华北风电场", main(b).getStringExtra("projectName"));
    }

    @Test
    public void lisiChangesThePasswordThenLogsInWithTheNewOne() {
        LoginActivity a = open();
        // lisi's login asks for a password change first. Mismatched fields give a toast, and a
        // second login reopens the dialog. A matching change then lets lisi log in with newpw.
        login(a, "lisi", "654321", "华北风电场 (P001)");
        AlertDialog d = dialog("请修改密码");
        fill(d, "654321", "n1", "n2");
        toast("新密码与确认密码不匹配");
        a.loginButton.performClick();
        fill(dialog("请修改密码"), "654321", "newpw", "newpw");
        toast("密码修改成功，请重新登录");
        login(a, "lisi", "newpw", "华北风电场 (P001)");
        assertEquals("lisi", main(a).getStringExtra("username"));
    }

    @Test
    public void apiDefinitionPassesAndItsFailureDialogCopiesTheDefinition() {
        LoginActivity a = open();
        // checkApiDefinition passes for the current interface. LoginDialogTask, built with a
        // definition text and 0, shows the failure dialog, whose positive button copies that text
        // to the clipboard.
        assertTrue(a.checkApiDefinition());
        new LoginDialogTask(a, "Call<ApiResponse<List<Project>>> getProjectList();", 0).run();
        AlertDialog d = dialog("API接口定义不合法");
        assertEquals("复制定义", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Call<ApiResponse<List<Project>>> getProjectList();", clip(a));
    }

    static LoginActivity open() {
        // setup drives the activity through its creation steps until it is visible.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static String text(Object v, int id) {
        // Works on an activity or a dialog; any other object is cast to Dialog and fails.
        TextView t = v instanceof Activity ? ((Activity) v).findViewById(id) : ((Dialog) v).findViewById(id);
        return t.getText().toString();
    }

    static String clip(Context c) {
        // Returns the text of the first clip item; it throws if nothing was ever copied.
        return c.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    static String message(Dialog d) {
        // android.R.id.message is the body text view of an AlertDialog.
        return text(d, android.R.id.message);
    }

    static AlertDialog dialog(String title) {
        // Waits until the latest dialog is showing with exactly this title. An earlier dialog with
        // the same title that is no longer the latest does not count.
        waitFor(title, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && title.equals(text(d, androidx.appcompat.R.id.alertTitle));
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog d, int button) {
        // Idles after the click so that the button's posted work runs before the caller asserts.
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void fill(AlertDialog d, String old, String fresh, String confirm) {
        ((TextView) d.findViewById(R.id.etOldPassword)).setText(old);
        ((TextView) d.findViewById(R.id.etNewPassword)).setText(fresh);
        ((TextView) d.findViewById(R.id.etConfirmPassword)).setText(confirm);
        click(d, AlertDialog.BUTTON_POSITIVE);
    }

    static void login(LoginActivity a, String user, String password, String project) {
        a.usernameInput.setText(user);
        a.passwordInput.setText(password);
        a.projectInput.setText(project);
        // The outcome arrives asynchronously, so callers then wait with toast, dialog or main.
        a.loginButton.performClick();
    }

    static Intent main(LoginActivity a) {
        // peek leaves the intent queued so the wait can poll; get then removes it, so each call
        // consumes one started activity.
        waitFor("MainActivity", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void toast(String text) {
        // Unlike AccountTest.toast, this needs the whole text to match, not just a prefix.
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static LoginActivity offline(LoginActivity a) {
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        // Empty capabilities leave the active network with no transports or internet, so the app's
        // network check reports no connection.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        return a;
    }
}

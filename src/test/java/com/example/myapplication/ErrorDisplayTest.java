/*
 * Robolectric tests of the error helpers. They cover the error dialog and its copy button, and the
 * temporary error panel with its details button. They also cover ShowError and BackgroundToast
 * called from a worker thread, and PermissionRequestTask asking for the app's permissions. Dialogs
 * are found by title using helpers imported from LoginActivityTest, and the clipboard is read to
 * check what was copied.
 */
package com.example.myapplication;

import static androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE;
import static androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE;
import static com.example.myapplication.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.myapplication.Tool.BackgroundToast;
import com.example.myapplication.Tool.ErrorDisplayUtil;
import com.example.myapplication.Tool.ShowError;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class ErrorDisplayTest extends AppTestBase {
    @Test
    public void errorDialogCopiesAndPanelOpensDetailsThenGoesAfterFiveSeconds() throws Exception {
        LoginActivity a = open();
        // Called from a worker thread, so the dialog has to reach the main thread; dialog waits
        // until it is showing.
        offMain(() -> {
            ErrorDisplayUtil.showErrorDialog(a, "上传失败", "HTTP 500");
            return null;
        });
        click(dialog("上传失败"), BUTTON_POSITIVE);
        assertEquals("HTTP 500", clip(a));
        ViewGroup root = a.findViewById(android.R.id.content);
        // Records the child count before the panel is added, so the panel becomes the child at
        // that index.
        int views = root.getChildCount();
        ErrorDisplayUtil.showErrorPanel(a, "网络错误", "检查网络");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup panel = (ViewGroup) root.getChildAt(views);
        // Among the panel's children, index 0 is the error type line and index 2 is the details
        // button.
        assertEquals("⚠️ 错误类型: 网络错误", ((TextView) panel.getChildAt(0)).getText().toString());
        Button details = (Button) panel.getChildAt(2);
        assertEquals("查看技术详情", details.getText().toString());
        details.performClick();
        assertEquals("网络错误\n\n检查网络", message(dialog("技术详情")));
        // At 4.9 seconds the panel is still attached; after 100 ms more, at 5 seconds, it has been
        // removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(views + 1, root.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(views, root.getChildCount());
    }

    @Test
    public void showErrorCopiesTheErrorAndBackgroundToastShowsFromAWorker() throws Exception {
        LoginActivity a = open();
        int shown = ShadowDialog.getShownDialogs().size();
        // With an application context no dialog appears, so the count of shown dialogs stays the
        // same.
        new ShowError(a.getApplicationContext()).showErrorDialog("无界面", "x");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        offMain(() -> {
            new ShowError(a).showErrorDialog("加载失败", "java.io.IOException: reset");
            return null;
        });
        // In this dialog the copy action is on the negative button.
        click(dialog("加载失败"), BUTTON_NEGATIVE);
        assertEquals("java.io.IOException: reset", clip(a));
        toast("已复制错误信息");
        offMain(() -> {
            // The toast is requested from a worker thread and still appears.
            BackgroundToast.show(a, "后台消息");
            return null;
        });
        toast("后台消息");
    }

    @Test
    public void permissionsAreRequestedAtOnceOrAfterTheRationale() {
        MainActivity m = openMain();
        // Without a rationale, the permissions are requested at once with request code 100.
        new PermissionRequestTask(m, MainActivity.APP_PERMISSIONS, 0).run();
        assertEquals(100, shadowOf(m).getLastRequestedPermission().requestCode);
        assertArrayEquals(MainActivity.APP_PERMISSIONS, shadowOf(m).getLastRequestedPermission().requestedPermissions);
        // Once RECORD_AUDIO needs a rationale, a 需要权限 dialog comes first. No new request is made
        // until its positive button is pressed.
        shadowOf(m.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        Object before = shadowOf(m).getLastRequestedPermission();
        new PermissionRequestTask(m, MainActivity.APP_PERMISSIONS, 0).run();
        androidx.appcompat.app.AlertDialog d = dialog("需要权限");
        assertSame(before, shadowOf(m).getLastRequestedPermission());
        click(d, BUTTON_POSITIVE);
        assertNotSame(before, shadowOf(m).getLastRequestedPermission());
        assertEquals(100, shadowOf(m).getLastRequestedPermission().requestCode);
    }
}

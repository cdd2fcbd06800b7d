/*
 * Shows error messages in an AlertDialog on the UI thread and as toasts posted to the main looper,
 * for a context that may be any Context. showErrorDialog only acts when the context is an
 * AppCompatActivity. Its copy button passes this instance, the activity and the full text to a
 * ConfirmListener. copyErrorToClipboard copies the text and confirms through a toast posted via
 * mainHandler.
 */
package com.example.myapplication.Tool;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ConfirmListener;

public class ShowError {
    private Context context;
    private final Handler mainHandler;
    // 构造函数，传入上下文
    public ShowError(Context context) {
        this.context = context;
        // Bound to the main looper, so showToast can be called from any thread.
        this.mainHandler = new Handler(Looper.getMainLooper()); // 初始化主线程Handler
    }

    // 显示错误对话框
    public void showErrorDialog(String errorSummary, String fullError) {
        // A plain Context, such as an application context, fails this check, and the error is
        // dropped silently.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            // runOnUiThread runs the block at once when already on the UI thread, and otherwise
            // posts it.
            activity.runOnUiThread(() -> {
                new AlertDialog.Builder(activity)
                        .setTitle(errorSummary)
                        .setMessage(fullError)
                        .setPositiveButton("确定", null)
                        .setNegativeButton("复制错误",
                                new ConfirmListener(
                                        this,
                                        activity,
                                        fullError,
                                        0
                                ))
                        .show();
            });
        }
    }

    /**
     * Shows the error through showErrorDialog when run; post it to any thread's handler.
     */
    public class ShowErrorTask implements Runnable {
        private final String summary;
        private final String detail;

        public ShowErrorTask(String summary, String detail) {
            this.summary = summary;
            this.detail = detail;
        }

        public ShowErrorTask(String message, int code) {
            // Folds the code into the detail: ("timeout", 504) gives summary 错误 and detail
            // timeout（错误码: 504）.
            this("错误", message + "（错误码: " + code + "）");
        }

        @Override
        public void run() {
            showErrorDialog(summary, detail);
        }
    }

    // 主线程显示Toast
    private void showToast(String message) {
        mainHandler.post(new UiThreadTask(12, this, message));
    }

    /**
     * Static, taking the instance and reading its context field directly; it makes the toast on
     * the calling thread.
     */
    public static void showToastOnUi(ShowError showError, String message) {
        Context context = showError.context;
        Toast.makeText(
                context,
                message,
                Toast.LENGTH_SHORT
        ).show();
    }

    // 复制错误信息到剪贴板
    public static void copyErrorToClipboard(ShowError showError, AppCompatActivity activity, String fullError, DialogInterface dialog, int which) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(AppCompatActivity.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("错误信息", fullError);
        clipboard.setPrimaryClip(clip);
        // Goes through showToast rather than Toast directly, so the confirmation is posted to the
        // main thread.
        showError.showToast("已复制错误信息");
    }
}

/*
 * Shows error information in two ways: as a modal dialog with a copy-to-clipboard button, or as a
 * temporary red panel over the activity's content. The two show methods hand their arguments to an
 * ErrorDisplayTask through runOnUiThread, so callers can be on any thread. The trailing int picks
 * the task's action. The panel adds a details button, and a delayed UiThreadTask gets the root
 * view and the panel.
 */
package com.example.myapplication.Tool;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.listeners.DeleteClickListener;
import app.listeners.ErrorDisplayTask;

/**
 * 错误显示工具类
 * 用于处理错误信息的展示和交互
 */
public class ErrorDisplayUtil {

    /**
     * 显示错误信息对话框
     */
    public static void showErrorDialog(Activity activity, String title, String message) {
        // Action 1 with title and message. showErrorPanel uses the same argument order but passes
        // 0.
        activity.runOnUiThread(new ErrorDisplayTask(activity, title, message, 1));
    }

    /**
     * 显示错误详情面板（包含解决方案）
     */
    public static void showErrorPanel(Activity activity, String errorType, String solution) {
        activity.runOnUiThread(new ErrorDisplayTask(activity, errorType, solution, 0));
    }

    public static void addErrorPanel(Activity activity, String errorType, String solution) {
        // The panel is appended as the last child of the activity's content frame, so it lies over
        // the existing layout.
        ViewGroup rootView = activity.findViewById(android.R.id.content);

        // 创建错误提示面板
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        // Alpha 0x22 is 34 of 255, about 13% opacity.
        panel.setBackgroundColor(0x22FF0000); // 半透明红色背景
        // Padding is in raw pixels, not dp.
        panel.setPadding(16, 16, 16, 16);

        // 错误类型标签
        TextView lblType = new TextView(activity);
        lblType.setTextColor(Color.RED);
        lblType.setText("⚠️ 错误类型: " + errorType);

        // 解决方案标签
        TextView lblSolution = new TextView(activity);
        lblSolution.setTextColor(Color.BLACK);
        lblSolution.setText("💡 解决方案: " + solution);

        // 查看详情按钮
        Button btnDetails = new Button(activity);
        btnDetails.setText("查看技术详情");
        // The listener gets the type and the solution text with action 0.
        btnDetails.setOnClickListener(new DeleteClickListener(activity, errorType, solution, 0));

        // 添加组件到面板
        panel.addView(lblType);
        panel.addView(lblSolution);
        panel.addView(btnDetails);

        // 将面板添加到界面
        rootView.addView(panel);

        // 5秒后自动移除
        new Handler().postDelayed(new UiThreadTask(11, rootView, panel), 5000);
    }

    /**
     * Joins the two strings with a blank line and shows the result through showErrorDialog. For
     * example, "Timeout" and "Retry" become "Timeout\n\nRetry", titled 技术详情.
     */
    public static void showTechnicalDetails(Activity activity, String errorType, String solution, View panel) {
        String details = errorType + "\n\n" + solution;
        showErrorDialog(activity, "技术详情", details);
    }


    public static void removeErrorPanel(ViewGroup rootView, LinearLayout panel) {
        // Takes the parent explicitly, because the panel is only added to the content frame.
        rootView.removeView(panel);
    }


    /**
     * Builds and shows the dialog immediately, so it must be called on the UI thread.
     */
    public static void buildErrorDialog(Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("复制错误", (dialog, which) -> {
                    ClipboardManager clipboard = (ClipboardManager)
                            activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Only the message goes to the clipboard, not the title.
                    ClipData clip = ClipData.newPlainText("错误详情", message);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("关闭", null)
                .show();
    }
}

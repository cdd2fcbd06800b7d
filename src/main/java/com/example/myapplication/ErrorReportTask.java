/*
 * UI-thread runnable that reports a caught exception in one of three ways chosen by mode: 0 sets
 * the status and shows a status message for a failed conversion, 1 toasts a password-change error,
 * and any other value sets the status and toasts a query failure. Each message appends
 * exception.getMessage(), which prints as "null" when the exception has no message.
 */
package com.example.myapplication;

import android.widget.Toast;

public final class ErrorReportTask implements Runnable {
    public final MainActivity activity;
    public final Exception exception;
       public final int mode; // 用于区分不同功能的类

    public ErrorReportTask(MainActivity activity, Exception exception, int mode) {
        this.activity = activity;
        this.exception = exception;
          this.mode = mode;
    }

    @Override
    public void run() {
            switch (mode) {
                case 0: // 转换失败
                    activity.setStatus("转换失败");
                    activity.showStatusMessage("转换失败: " + exception.getMessage());
                    break;

                case 1: // 修改密码失败
                    Toast.makeText(activity, "修改密码出错: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
                    break;

                default: // 查询记录失败
                    activity.setStatus("查询失败: " + exception.getMessage());
                    Toast.makeText(activity, "查询失败: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
                    break;

            }
    }
}

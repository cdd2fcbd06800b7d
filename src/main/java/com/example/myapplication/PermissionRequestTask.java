/*
 * Requests a set of permissions with request code 100, first offering an explanation when the
 * system says one is due. Mode 0 checks each permission and, if any needs a rationale, passes a
 * mode 1 copy to showPermissionRationale so the request waits until the user has seen it;
 * otherwise it requests at once. Mode 1, and any other non-zero mode, requests without checking.
 */
package com.example.myapplication;

import androidx.core.app.ActivityCompat;

// 控制权限请求的类
public final class PermissionRequestTask implements Runnable {
    public final MainActivity activity;
    public final String[] permissions;
    public final int mode; // 用于区分不同功能的类

    public PermissionRequestTask(MainActivity activity, String[] permissions, int mode) {
        this.activity = activity;
        this.permissions = permissions;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: // 检查是否有需要向用户解释的权限
                boolean shouldShowRationale = false;
                // shouldShowRequestPermissionRationale is true after an earlier denial without
                // "don't ask again", so a first-time request goes straight to the system dialog.
                for (String permission : permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        shouldShowRationale = true;
                        break;
                    }
                }
                if (shouldShowRationale) {
                    // 显示解释，确认后再请求权限
                    activity.showPermissionRationale(
                            new PermissionRequestTask(activity, permissions, 1));
                } else {
                    // 直接请求权限
                    ActivityCompat.requestPermissions(activity, permissions, 100);
                }
                break;

            default: // 直接请求权限（显示解释后使用）
                ActivityCompat.requestPermissions(activity, permissions, 100);
                break;

        }
    }
}

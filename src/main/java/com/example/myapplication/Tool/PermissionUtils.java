/*
 * Checks the storage or media read permissions that the running Android release needs, requests
 * them if any are missing, and reports whether they are already held. API 29 and above use
 * checkMediaPermissions: READ_MEDIA_IMAGES, VIDEO and AUDIO from API 33, and READ_EXTERNAL_STORAGE
 * before that. Older releases ask for WRITE_EXTERNAL_STORAGE. A false return means a request was
 * started; the answer arrives in the activity's permission callback, which handlePermissionResult
 * interprets.
 */
package com.example.myapplication.Tool;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /**
     * These request codes tag each request so the answer can be recognised; handlePermissionResult
     * returns false for any other code.
     */
    public static final int REQUEST_STORAGE_PERMISSION = 101;
    public static final int REQUEST_MEDIA_PERMISSION = 102;

    /**
     * 权限检查入口方法
     * @return 是否拥有必要权限
     */
    public static boolean checkAndRequestPermissions(Activity activity) {
        // Both branches above API 28 call the same method; only the permission set inside it
        // changes with the release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return checkMediaPermissions(activity);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 through 13 still need a read permission for other apps' photos.
            return checkMediaPermissions(activity); // Android 10+使用作用域存储，不需要传统存储权限
        } else {
            return checkLegacyStoragePermission(activity);
        }
    }

    // 处理Android <=9的传统存储权限
    private static boolean checkLegacyStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE_PERMISSION);
            // False only means the request was started, not that it was denied.
            return false;
        }
        return true;
    }

    // 处理Android 10+的媒体权限
    private static boolean checkMediaPermissions(Activity activity) {
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_MEDIA_AUDIO
                } :
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                // Requests the whole set, not just the first missing permission, so the result has
                // one entry for each permission in the array.
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_MEDIA_PERMISSION);
                return false;
            }
        }
        return true;
    }

    /**
     * 处理权限请求结果（需在Activity/Fragment中调用）
     * @return 是否获得必要权限
     */
    public static boolean handlePermissionResult(int requestCode,
                                                 String[] permissions,
                                                 int[] grantResults) {
        // The system passes an empty result array when a request is interrupted, so that case
        // counts as not granted.
        if (grantResults.length == 0) return false;

        // For either known code, a single denial among several fails the whole check; for example,
        // images and video granted but audio denied returns false.
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:
            case REQUEST_MEDIA_PERMISSION:
                // 检查所有请求的权限是否都被授予
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
                return true;
            default:
                return false;
        }
    }
}

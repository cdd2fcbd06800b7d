/*
 * Shared click handler for several dialogs, where mode picks the action and target is cast to what
 * that action needs: a MainActivity for modes 0 to 4 and a Runnable for any other mode. Mode 0
 * checks media read access for the running Android version and either starts a MediaQueryTask on a
 * new single-thread executor or asks for the permissions. The other modes show a cancel Toast,
 * open the date picker, open this app's settings page, open the store page for Word, or run the
 * callback.
 */
package com.example.myapplication;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 处理多个对话框的按钮点击
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int mode;
      
       /**
        * Cast at click time, so a target of the wrong type for its mode throws ClassCastException
        * then.
        */
       public final Object target;
    public DialogActionListener(Object target ,int mode ) {
        this.mode = mode;
        this.target = target;

    }
     @Override
       public void onClick(DialogInterface dialog, int which) {
        switch (mode) {

            case 0: { // 检查媒体读取权限后查询视频
                MainActivity activity = (MainActivity) target;
                int sdkInt = Build.VERSION.SDK_INT;
                String[] permissions;
                // Android 14 adds the partial-access permission for user-selected media, Android
                // 13 splits media reading into video and image permissions, and older versions use
                // the single storage permission.
                if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    permissions = new String[]{"android.permission.READ_MEDIA_VISUAL_USER_SELECTED",
                            "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_IMAGES"};
                } else if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                    permissions = new String[]{"android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_IMAGES"};
                } else {
                    permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
                }
                // 任一权限已授予即可查询
                boolean granted = false;
                // Stops at the first granted entry, so on Android 14 a user who allowed only
                // selected media passes through the first element.
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                        granted = true;
                        break;
                    }
                }
                if (granted) {
                    // A new executor is created on every click and given to MediaQueryTask along
                    // with the activity.
                    ExecutorService service = Executors.newSingleThreadExecutor();
                    service.execute(new MediaQueryTask(activity, service, 0));
                } else {
                    // The result comes back to the activity with request code 1005; nothing here
                    // starts the query after a grant.
                    ActivityCompat.requestPermissions(activity, permissions, 1005);
                }
                break;
            }
            case 1: // 取消视频查询
              
                Toast.makeText((MainActivity) target, "已取消视频查询", Toast.LENGTH_SHORT).show();
                break;
            case 2: // 选择日期
              
                ((MainActivity) target).pickVideoStartDate();
                break;
            case 3: // 打开应用设置
              
                ((MainActivity)target).startActivity(new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", ((MainActivity)target).getPackageName(), null)));
                break;
            case 4: // 安装Word

                // If no app handles the market scheme, the ActivityNotFoundException leads to the
                // web store address for the same package id.
                try {
                    // 1. 尝试打开Google Play应用市场
                    ((MainActivity)target).startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + "com.microsoft.office.word")));
                } catch (ActivityNotFoundException anfe) {
                    // 2. 如果Google Play未安装，则打开网页版Google Play
                    ((MainActivity)target).startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + "com.microsoft.office.word")));
                }
                break;
            default:      // 执行回调
             ((Runnable) target).run();
              break;      
          

        }
    }
}

/*
 * Dialog button handler that, depending on mode, copies the held text to the system clipboard and
 * confirms it, or starts a background wipe of all image records. The activity and data fields are
 * cast per mode, so a caller must pair mode 0 with a LoginActivity and a String, mode 1 with a
 * MainActivity and a String, and any other mode with a MainActivity and an AppDatabase; a mismatch
 * throws ClassCastException only when the button is clicked.
 */
package com.example.myapplication;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.myapplication.DataBase.AppDatabase;

public final class CopyAndClearListener implements DialogInterface.OnClickListener{
    public final AppCompatActivity activity;
    public final Object data;
    public final int mode; // 用于区分不同类型的监听器

    public CopyAndClearListener(AppCompatActivity activity, Object data, int mode) {
        this.activity = activity;
        this.data = data;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: { // LoginActivity定义复制
                LoginActivity loginActivity = (LoginActivity) activity;
                ((ClipboardManager) loginActivity.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("错误定义", (String) data));
                Toast.makeText(loginActivity, "定义已复制", Toast.LENGTH_SHORT).show();
                break;
            }
            case 1: { // MainActivity错误信息复制
                MainActivity mainActivity = (MainActivity) activity;
                ((ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("错误信息", (String) data));
                mainActivity.showStatusMessage("已复制错误信息");
                break;
            }
            // Hands the wipe to the activity's executor instead of doing it here, because
            // DeleteAllImagesTask mode 0 makes a blocking DAO call; that task posts its own
            // completion step back to the UI thread.
            default: { // MainActivity清空所有记录
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.executor.execute(new DeleteAllImagesTask(mainActivity, (AppDatabase) data, 0));
                break;
            }
        }
    }
}

/*
 * Two-step runnable that wipes every image record off the UI thread and then reports back. Mode 0
 * calls deleteAll and posts a new instance with mode 1 through runOnUiThread; mode 1, or any
 * non-zero value, shows a Toast and asks the activity to dismiss the database dialog, so it must
 * run on the UI thread.
 */
package com.example.myapplication;

import android.widget.Toast;

import com.example.myapplication.DataBase.AppDatabase;

public final class DeleteAllImagesTask implements Runnable
 {
    public final MainActivity activity;
    public final AppDatabase database;
      public final int mode; // 用于区分不同功能的类
    public DeleteAllImagesTask(MainActivity activity, AppDatabase database, int mode) {
        this.activity = activity;
        this.database = database;
       this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: // 直接删除所有记录
               database.imageDao().deleteAll();
                activity.runOnUiThread(new DeleteAllImagesTask(
                            activity, database, 1));
                break;

                default: // 提示删除完成
            Toast.makeText(activity, "已删除所有记录", Toast.LENGTH_SHORT).show();
                 activity.dismissDatabaseDialog(database);
                break;

        }
    }
}

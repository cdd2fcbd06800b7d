/*
 * Two-step runnable that deletes the records whose ids the caller selected and then reports on the
 * UI thread. The mode is fixed by which constructor is used: the (activity, database, ids) order
 * gives mode 0, which calls deleteByIds and posts a new instance built with the (activity, ids,
 * database) order, giving mode 1, which shows the count and dismisses the database dialog.
 */
package com.example.myapplication;

import android.widget.Toast;

import com.example.myapplication.DataBase.AppDatabase;

import java.util.ArrayList;

public final class DeleteSelectedImagesTask implements Runnable{
    public final MainActivity activity;
     public final AppDatabase database;
    /**
     * Held by reference, and the Toast reads ids.size() rather than a DAO row count, so ids [3, 7,
     * 7] report 3 even if fewer rows existed, and later changes to the list alter the number
     * shown.
     */
    public final ArrayList<Integer> ids;
     public final int mode; // 用于区分不同功能的类

    public DeleteSelectedImagesTask(MainActivity activity, AppDatabase database, ArrayList<Integer> selectedIds) {
        this.mode = 0;
        this.activity = activity;
         this.database = database;
        this.ids = selectedIds;
    }

    public DeleteSelectedImagesTask(MainActivity activity, ArrayList<Integer> ids, AppDatabase database) {
        this.mode = 1;
        this.activity = activity;
        this.ids = ids;
        this.database = database;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: // 删除选中的记录
               database.imageDao().deleteByIds(ids);
                activity.runOnUiThread(new DeleteSelectedImagesTask(
                            activity, ids, database));
                break;

                default: // 提示删除结果
            Toast.makeText(activity, "已删除选中的 " + ids.size() + " 项记录", Toast.LENGTH_SHORT ).show();
                 activity.dismissDatabaseDialog(database);
                break;

        }
    }
}

/*
 * Reads every image row from the given database on the thread that runs this task. It then posts
 * HistoryDialogRunnable to the UI thread with that list, passing the title, button text and label
 * through unchanged. The same class serves either database, and the dialog tells them apart by
 * reference.
 */
package com.example.myapplication;

import com.example.myapplication.DataBase.AppDatabase;
import com.example.myapplication.model.ImageEntity;

import java.util.List;

public final class LoadImagesTask implements Runnable {
    public final String buttonText;
    public final MainActivity activity;
    public final String title;
    public final AppDatabase database;
    public final String label;

    public LoadImagesTask(MainActivity activity, AppDatabase database, String title, String buttonText, String label) {
        this.activity = activity;
        this.database = database;
        this.title = title;
        this.buttonText = buttonText;
        this.label = label;
    }

    @Override
    public final void run() {

        com.example.myapplication.DataBase.ImageDao dao = database.imageDao();
        List<ImageEntity> entities = dao.getAll();

        // 后续 UI 逻辑
        activity.runOnUiThread(new HistoryDialogRunnable(activity, title, buttonText, database, label, entities));

    }
}

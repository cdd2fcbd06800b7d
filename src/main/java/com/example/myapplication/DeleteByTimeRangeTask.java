/*
 * Background runnable that deletes the image records in the startTime to endTime range and reports
 * how many rows went. Whether either bound is inclusive is decided by deleteByTimeRange, not here.
 */
package com.example.myapplication;

import com.example.myapplication.DataBase.AppDatabase;

/**
 * 按时间范围删除记录任务
 */
public final class DeleteByTimeRangeTask implements Runnable {
    public final MainActivity activity;
    public final AppDatabase database;
    public final long startTime;
    public final long endTime;

    public DeleteByTimeRangeTask(MainActivity activity, AppDatabase database, long startTime, long endTime) {
        this.activity = activity;
        this.database = database;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        final int deletedCount;
        // The DAO call blocks, so run is meant for a worker thread such as the activity's
        // executor; the count is held in a final local before crossing to the UI thread.
        deletedCount = database.imageDao().deleteByTimeRange(startTime, endTime);

        // Posts CountResultTask kind 1 to the UI thread with the count and the database.
        activity.runOnUiThread(new CountResultTask(activity, deletedCount, database, 1));
    }
}

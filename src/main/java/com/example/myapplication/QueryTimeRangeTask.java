/*
 * Looks up images in a time range across both databases and posts the combined list to the UI
 * thread through BackgroundTaskRunnable mode 0. Rows from database come first, then rows from
 * secondDatabase, with no sorting or removal of duplicates. Any exception during the queries or
 * the merge is caught and posted as ErrorReportTask mode 2 instead, so nothing propagates out of
 * run.
 */
package com.example.myapplication;

import com.example.myapplication.model.ImageEntity;

import java.util.ArrayList;
import java.util.List;

public final class QueryTimeRangeTask implements Runnable {
    public final long endTime;
    public final MainActivity activity;
    public final long startTime;

    public QueryTimeRangeTask(MainActivity activity, long startTime, long endTime) {
        this.activity = activity;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final void run() {

            try {
                // 按时间范围查询两个数据库
                List<ImageEntity> dbItems1 = activity.database.imageDao().getImagesByTimeRange(startTime, endTime);
                List<ImageEntity> dbItems2 = activity.secondDatabase.imageDao().getImagesByTimeRange(startTime, endTime);

                // 合并结果
                List<ImageEntity> allVideos = new ArrayList<>();
                allVideos.addAll(dbItems1);
                allVideos.addAll(dbItems2);

                // 切换到主线程更新UI
                Runnable updateTask = new BackgroundTaskRunnable(0, activity, allVideos);
                activity.runOnUiThread(updateTask);

            } catch (Exception e) {
                // 捕获异常并显示错误信息
                Runnable errorTask = new ErrorReportTask(activity, e, 2);
                activity.runOnUiThread(errorTask);
            }
    }
}

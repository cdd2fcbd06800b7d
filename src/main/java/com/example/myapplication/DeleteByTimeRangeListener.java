/*
 * Dialog click handler that passes a time-range delete to the activity's executor, so the DAO call
 * in DeleteByTimeRangeTask runs off the UI thread; the start and end times go through unchanged.
 */
package com.example.myapplication;

import android.content.DialogInterface;

import com.example.myapplication.DataBase.AppDatabase;

/**
 * 按时间范围删除记录的监听器
 */
public final class DeleteByTimeRangeListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final AppDatabase database;
    public final long startTime;
    public final long endTime;

    public DeleteByTimeRangeListener(MainActivity activity, AppDatabase database, long startTime, long endTime) {
        this.activity = activity;
        this.database = database;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        
                    // Which button was pressed is not checked, so any button wired to this
                    // listener starts the delete.
                    activity.executor.execute(new DeleteByTimeRangeTask(activity, database, startTime, endTime));
                    
               
    }
}

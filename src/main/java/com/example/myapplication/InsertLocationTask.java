/*
 * Forwards one capture to activity.uploadImage, unchanged except for added activity state. The
 * activity's last known location, project id, unit and blade are read when run executes, not when
 * the task is built, so they reflect the activity at that moment.
 */
package com.example.myapplication;

import android.location.Location;

public final class InsertLocationTask implements Runnable {
    public final String audioPath;
    public final MainActivity activity;
    public final long finalTimestamp;
    public final String userName;
    public final String imagePath;

    public InsertLocationTask(MainActivity activity, String audioPath, long finalTimestamp, String userName, String imagePath) {
        this.activity = activity;
        this.audioPath = audioPath;
        this.finalTimestamp = finalTimestamp;
        this.userName = userName;
        this.imagePath = imagePath;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        Location location = mainActivity.lastLocation;
        String projectId = mainActivity.projectId;
        String unit = mainActivity.unit;
        int blade = mainActivity.blade;
        mainActivity.uploadImage(this.audioPath, this.finalTimestamp, location, this.userName, this.imagePath, projectId, unit, blade);
    }
}

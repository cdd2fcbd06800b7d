/*
 * Adds one captured photo to the upload queue in secondDatabase, the table that MainTaskRunnable
 * ids 0, 11 and 13 read and drain. Path, time, coordinates, user and audio path come from the
 * constructor. Project, unit, blade and unit name are read from the activity when run executes, so
 * a change made between scheduling and running is picked up.
 */
package com.example.myapplication;

import com.example.myapplication.model.ImageEntity;

public final class InsertImageTask implements Runnable {
    public final double finalLatitude;
    public final double finalLongitude;
    public final double finalAltitude;
    public final long finalTimestamp;
    public final MainActivity activity;
    public final String imagePath;
    public final String userName;
    public final String audioPath;

    public InsertImageTask(MainActivity activity, String imagePath, long finalTimestamp, double finalLatitude, double finalLongitude, double finalAltitude, String userName, String audioPath) {
        this.activity = activity;
        this.imagePath = imagePath;
        this.finalTimestamp = finalTimestamp;
        this.finalLatitude = finalLatitude;
        this.finalLongitude = finalLongitude;
        this.finalAltitude = finalAltitude;
        this.userName = userName;
        this.audioPath = audioPath;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        ImageEntity imageEntity = new ImageEntity(
                this.imagePath,
                this.finalTimestamp,
                this.finalLatitude,
                this.finalLongitude,
                this.finalAltitude,
                this.userName,
                this.audioPath,
                mainActivity.projectId,
                mainActivity.unit,
                mainActivity.blade,
                false,
                mainActivity.unitName,
                "0","0","0"        );
        // Each row gets false and three "0" strings as fixed values. The insert runs on whatever
        // thread runs this task.
        mainActivity.secondDatabase.imageDao().insert(imageEntity);
    }
}

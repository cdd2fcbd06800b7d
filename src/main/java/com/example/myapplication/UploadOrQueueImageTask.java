/*
 * Sends one captured image to the cloud when the network is up, or stores it as a record in the
 * secondary local database when it is not. The constructor takes a snapshot of path, time, user,
 * project, unit, blade and coordinates, and run picks the branch when it executes.
 */
package com.example.myapplication;

import com.example.myapplication.model.ImageEntity;

public final class UploadOrQueueImageTask implements Runnable{
     public final MainActivity activity;
     public final String path;
     public final long timestamp;
     public final String user;
     public final String projectId;
     public final String unit;
     public final int blade;
     public final double latitude;
     public final double longitude;
     public final double altitude;

    public UploadOrQueueImageTask(MainActivity activity, String path, long timestamp, String user, String projectId, String unit, int blade, double latitude, double longitude, double altitude) {
        this.activity = activity;
        this.path = path;
        this.timestamp = timestamp;
        this.user = user;
        this.projectId = projectId;
        this.unit = unit;
        this.blade = blade;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;

    }

    @Override
    public void run() {
        // 如果有网络连接，尝试上传到云端
        if (activity.isNetworkAvailable()) {
            // The online branch ignores the stored latitude, longitude and altitude and passes
            // activity.lastLocation as read at run time.
            activity.uploadImage(path, timestamp, activity.lastLocation,
                    user, "0", projectId, unit, blade);
        } else {
            // 如果没有网络，保存到本地数据库
           activity.secondDatabase.imageDao()
                    .insert(new ImageEntity(path, timestamp, latitude, longitude, altitude, user, "0", projectId, unit,
                            blade,false, activity.unitName,"0" , "0" , "0"));

        }
    }
}

package com.example.myapplication;

import com.example.myapplication.model.ImageEntity;

/**
 * Saves one image record. With a network it uploads; otherwise it inserts into secondDatabase.
 * Only one of the two paths runs.
 */
public final class InsertImageTask2 implements Runnable{
     public final MainActivity activity;
     public final String path;
     public final long timestamp;
     public final String title;
     public final String address;
     public final String note;
     public final int category;
     public final double latitude;
     public final double longitude;
     public final double altitude;

    public InsertImageTask2(MainActivity activity, String path, long timestamp, String title, String address, String note, int category, double latitude, double longitude, double altitude) {
        this.activity = activity;
        this.path = path;
        this.timestamp = timestamp;
        this.title = title;
        this.address = address;
        this.note = note;
        this.category = category;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;

    }

    /**
     * The upload takes its location from the activity's lastLocation at run time. The
     * constructor's latitude, longitude and altitude are used only by the local insert.
     */
    @Override
    public void run() {
        // 如果有网络连接，尝试上传到云端
        if (((MainActivity) activity).isNetworkAvailable()) {
            ((MainActivity) activity).uploadImage(path, timestamp, ((MainActivity) activity).lastLocation,
                    title, "0", address, note, category);
        } else {
            // 如果没有网络，保存到本地数据库
           ((MainActivity) activity).secondDatabase.imageDao()
                    .insert(new ImageEntity(path, timestamp, latitude, longitude, altitude, title, "0", address, note,
                            category,false, ((MainActivity)activity).unitName,"0" , "0" , "0"));

        }
    }
}

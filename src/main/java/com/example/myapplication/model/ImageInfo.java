package com.example.myapplication.model;

import android.graphics.Bitmap;

/**
 * A photo found on the phone, with its thumbnail and where and by whom it was taken.
 */
public class ImageInfo {
    public String path;
    public long time;
    public Bitmap thumbnail;
    public double latitude;
    public double longitude;
    public double altitude;
    public String user;
    public String audioPath;

    public ImageInfo(String path, long time, Bitmap thumbnail, double latitude, double longitude, double altitude, String user, String audioPath) {
        this.path = path;
        this.time = time;
        this.thumbnail = thumbnail;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.user = user;
        this.audioPath = audioPath;
    }
}

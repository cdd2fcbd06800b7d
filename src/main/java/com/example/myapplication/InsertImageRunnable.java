/*
 * Writes one ImageEntity to one of the activity's two databases on whatever thread runs it,
 * choosing the database and the entity's boolean argument by mode. Modes 0 and 2 store into
 * secondDatabase with false, and mode 1 stores into database with true. The default branch, which
 * the second constructor selects with mode 3, calls uploadAudio first and then stores into
 * database with true. Every record gets the activity's current unitName and "0" for its last three
 * arguments.
 */
package com.example.myapplication;

import com.example.myapplication.DataBase.ImageDao;
import com.example.myapplication.model.ImageEntity;

public final class InsertImageRunnable implements Runnable {
    public final String audioPath;
    public final String humidity;
    public final int flag;
    public final double latitude;
    public final double longitude;
    public final double altitude;
    /**
     * An ImageUploadCallback for modes 0 to 2 and the MainActivity itself for the default branch;
     * any other type fails with a ClassCastException in run.
     */
    public final Object owner;
    public final String weather;
    public final String temperature;
    public final String imagePath;
    public final long time;
    public final int mode;

    public InsertImageRunnable(MainActivity.ImageUploadCallback owner, String imagePath, long time, double latitude, double longitude, double altitude, String audioPath, String weather, String temperature, String humidity, int flag, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.imagePath = imagePath;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.audioPath = audioPath;
        this.weather = weather;
        this.temperature = temperature;
        this.humidity = humidity;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                MainActivity mainActivity = ((MainActivity.ImageUploadCallback) owner).activity;
                ImageEntity imageEntity = new ImageEntity(imagePath, time, latitude, longitude, altitude, audioPath, weather, temperature, humidity, flag, false, mainActivity.unitName, "0", "0", "0");
                mainActivity.secondDatabase.imageDao().insert(imageEntity);
                return;
            case 1:
                MainActivity mainActivity2 = ((MainActivity.ImageUploadCallback) owner).activity;
                // UploadResultRunnable picks this mode after a successful upload.
                ImageEntity imageEntity2 = new ImageEntity(imagePath, time, latitude, longitude, altitude, audioPath, weather, temperature, humidity, flag, true, mainActivity2.unitName, "0", "0", "0");
                mainActivity2.database.imageDao().insert(imageEntity2);
                return;
            case 2:
                // Same as mode 0; UploadResultRunnable picks this mode when an upload fails, so
                // the record lands in secondDatabase.
                MainActivity mainActivity3 = ((MainActivity.ImageUploadCallback) owner).activity;
                ImageEntity imageEntity3 = new ImageEntity(imagePath, time, latitude, longitude, altitude, audioPath, weather, temperature, humidity, flag, false, mainActivity3.unitName, "0", "0", "0");
                mainActivity3.secondDatabase.imageDao().insert(imageEntity3);
                return;
            default:
                MainActivity mainActivity4 = (MainActivity) owner;
                String name = mainActivity4.loggedInName;
                // "-1" marks that no login name is set
                if ("-1".equals(name)) {
                    name = mainActivity4.userName;
                }
                // The upload call comes before the insert, and its result is not consulted.
                mainActivity4.uploadAudio(imagePath, audioPath, name);
                ImageDao imageDao = mainActivity4.database.imageDao();
                String unitName = mainActivity4.unitName;
                ImageEntity imageEntity4 = new ImageEntity(imagePath, time, latitude, longitude, altitude, weather, audioPath, temperature, humidity, flag, true, unitName, "0", "0", "0");
                imageDao.insert(imageEntity4);
        }
    }

    /**
     * Takes its arguments in a different order from the first constructor and fixes mode at 3,
     * which run handles in its default branch.
     */
    public InsertImageRunnable(double latitude, double longitude, double altitude, int flag, long time, MainActivity owner, String imagePath, String audioPath, String weather, String temperature, String humidity) {
        this.mode = 3;
        this.owner = owner;
        this.imagePath = imagePath;
        this.audioPath = audioPath;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.weather = weather;
        this.temperature = temperature;
        this.humidity = humidity;
        this.flag = flag;
    }
}

/*
 * Handles an image upload's HTTP reply by showing a toast with the status code and file name, then
 * queuing an InsertImageRunnable on the activity's executor to record the image. A successful
 * status uses mode 1, which stores into database with true. Any other status uses mode 2, which
 * stores into secondDatabase with false, matching the toast's note that the item was put in the
 * buffer queue.
 */
package com.example.myapplication;

import com.example.myapplication.Tool.BackgroundToast;

import okhttp3.Response;

public final class UploadResultRunnable implements Runnable {
    public final MainActivity.ImageUploadCallback callback;
    public final String fileName;
    public final int flag;
    public final String humidity;
    public final double latitude;
    public final double longitude;
    public final Response response;
    public final String temperature;
    public final long time;
    public final double altitude;
    public final String unitName;
    public final String weather;

    public UploadResultRunnable(MainActivity.ImageUploadCallback callback, Response response, String fileName, long time, double latitude, double longitude, double altitude, String weather, String temperature, String humidity, String unitName, int flag) {
        this.callback = callback;
        this.response = response;
        this.fileName = fileName;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.weather = weather;
        this.temperature = temperature;
        this.humidity = humidity;
        this.unitName = unitName;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Only the status is checked; the response body is not read here.
        boolean successful = response.isSuccessful();
        MainActivity mainActivity = callback.activity;
        int code = response.code();
        if (successful) {
            BackgroundToast.show(mainActivity, "上传成功: " + code + fileName);
            mainActivity.executor.execute(new InsertImageRunnable(callback, fileName, time, latitude, longitude, altitude, weather, temperature, humidity, unitName, flag, 1));
            return;
        }
        BackgroundToast.show(mainActivity, "上传失败: " + code + response.message() + "已存入缓冲队列");
        mainActivity.executor.execute(new InsertImageRunnable(callback, fileName, time, latitude, longitude, altitude, weather, temperature, humidity, unitName, flag, 2));
    }
}

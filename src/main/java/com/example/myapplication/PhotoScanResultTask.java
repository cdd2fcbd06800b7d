package com.example.myapplication;

import android.widget.Toast;

/**
 * Kind 1 reports on the UI thread how many photos the time-range scan found.
 */
public final class PhotoScanResultTask implements Runnable {
    public final MainActivity activity;
    public final int count;
    public final int kind;

    public PhotoScanResultTask(MainActivity activity, int count, int kind) {
        this.activity = activity;
        this.count = count;
        this.kind = kind;
    }

    @Override
    public final void run() {
        String message = "扫描完成，共找到 " + count + " 张照片";
        activity.setStatus(message);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}

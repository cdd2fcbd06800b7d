/*
 * Shows a location fix in the activity's location text in two steps: mode 0, callable from any
 * thread, reposts itself with mode 1 on the UI thread, and mode 1, or any non-zero value, writes
 * the text. A null location yields a fixed unavailable message instead.
 */
package com.example.myapplication;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LocationUpdateTask implements Runnable {
    public final MainActivity activity;
    public final Location location;
    public final int mode; // 用于区分不同功能的类

    public LocationUpdateTask(MainActivity activity, Location location, int mode) {
        this.activity = activity;
        this.location = location;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: // 切换到主线程更新位置
                activity.runOnUiThread(new LocationUpdateTask(
                            activity, location, 1)
                );
                break;

            default: // 更新位置
                if (location == null) {
                    activity.locationText.setText("当前位置: 无法获取位置信息");
                    return;
                }

                // Latitude and longitude get six decimals and altitude and accuracy two, formatted
                // in the default locale, so a locale with a decimal comma prints 30,123456; the
                // time is the fix's own epoch millis shown as local date and time.
                String locationInfo = String.format(Locale.getDefault(),
                        "当前位置:\n纬度: %.6f\n经度: %.6f\n海拔: %.2f米\n精度: %.2f米\n更新时间: %s",
                        location.getLatitude(),
                        location.getLongitude(),
                        location.getAltitude(),
                        location.getAccuracy(),
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                .format(new Date(location.getTime())));

                activity.locationText.setText(locationInfo);
                break;

        }
    }
}

/*
 * Handles the hour and minute chosen in a time picker, as the second half of a date-then-time
 * pick. Mode 0 completes the start time and then opens the end-date picker. Any other mode
 * completes the end time and checks it against the start. It then either asks again or shows a
 * confirmation dialog whose buttons drive DialogActionListener.
 */
package com.example.myapplication;

import android.app.TimePickerDialog;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final Calendar calendar;
    public final MainActivity activity;
    public final int mode;

    public TimeSetListener(MainActivity activity, Calendar calendar, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.calendar = calendar;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        switch (mode) {
            case 0:
                // Only hour and minute are set here. The date and any seconds already in the
                // shared calendar are kept, so the calendar must hold the picked date before this
                // runs.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                activity.startTime = calendar.getTimeInMillis();
                activity.updateTimeLabels();
                Toast.makeText(activity, "请选择视频结束时间", Toast.LENGTH_SHORT).show();
                activity.pickVideoEndDate();
                break;


            default:
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                // endTime is stored before it is checked, so a rejected value stays in the
                // activity until the next pick overwrites it.
                activity.endTime = calendar.getTimeInMillis();
                // 验证时间范围
                if (activity.endTime <= activity.startTime) {
                    // Equal times are rejected too. A start of 09:30 and an end of 09:30 on the
                    // same day gives endTime <= startTime and restarts the end pick.
                    Toast.makeText(activity, "结束时间必须晚于开始时间", Toast.LENGTH_SHORT).show();
                    activity.pickVideoEndDate(); // 重新选择
                } else {
                    activity.updateTimeLabels();
                    // 显示确认对话框
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    String message = "确认上传以下时间范围内的视频吗？\n\n"
                            + "开始时间: " + sdf.format(activity.startTime) + "\n"
                            + "结束时间: " + sdf.format(activity.endTime);
                    // Confirm, cancel and re-pick map to DialogActionListener modes 0, 1 and 2.
                    new AlertDialog.Builder(activity)
                            .setTitle("确认视频查询")
                            .setMessage(message)
                            .setPositiveButton("确认", new DialogActionListener(activity, 0))
                            .setNegativeButton("取消", new DialogActionListener(activity, 1))
                            .setNeutralButton("重新选择", new DialogActionListener(activity, 2))
                            .show();
                }
                break;
        }
    }
}

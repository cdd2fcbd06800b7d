/*
 * Continues a start or end time selection once the date is picked: kind 0 handles the start and
 * any other kind the end. The chosen date is written into the shared Calendar. A 24-hour time
 * picker then opens, prefilled with that Calendar's hour and minute, and its TimeSetListener of
 * the matching kind receives the same Calendar.
 */
package com.example.myapplication;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final int kind;
    public final MainActivity activity;
    public final Calendar calendar;

    public DateSetListener(MainActivity mainActivity, Calendar calendar, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.calendar = calendar;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        switch (kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                // set keeps the hour and minute already in the calendar. The month is zero-based,
                // as DatePicker delivers it, so March arrives as 2.
                calendar.set(year, month, dayOfMonth);
                // true selects 24-hour mode.
                TimePickerDialog startTimePicker = new TimePickerDialog(mainActivity, new TimeSetListener(mainActivity, calendar, 0), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                startTimePicker.setTitle("选择视频开始时间");
                startTimePicker.show();
                return;
            default:
                MainActivity hostActivity = this.activity;
                calendar.set(year, month, dayOfMonth);
                TimePickerDialog endTimePicker = new TimePickerDialog(hostActivity, new TimeSetListener(hostActivity, calendar, 1), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                endTimePicker.setTitle("选择视频结束时间");
                endTimePicker.show();
                return;
        }
    }
}

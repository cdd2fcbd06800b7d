/*
 * Takes the start and end millis from a Material date range picker and stores them, with their
 * yyyy-MM-dd labels, on MainActivity. It then asks MainActivity to query records for that range.
 */
package com.example.myapplication;

import android.widget.Toast;

import androidx.core.util.Pair;

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateRangeListener implements MaterialPickerOnPositiveButtonClickListener {
    public final MainActivity activity;

    public DateRangeListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onPositiveButtonClick(Object selection) {
        Pair pair = (Pair) selection;
        MainActivity mainActivity = this.activity;
        try {
            // A failure here, such as a pair element that is not a Long, is caught and shown as a
            // short toast instead of crashing.
            mainActivity.startDay = (Long) pair.first;
            mainActivity.endDay = (Long) pair.second;
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            mainActivity.startLabel = simpleDateFormat.format(new Date(mainActivity.startDay));
            mainActivity.endLabel = simpleDateFormat.format(new Date(mainActivity.endDay));
            // The query runs only after both days and both labels are set.
            mainActivity.queryRecordsByDate();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mainActivity, "日期处理错误: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}

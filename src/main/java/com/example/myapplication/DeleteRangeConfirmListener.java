/*
 * Reads the start and end pickers when the range dialog's delete button is pressed and turns them
 * into an inclusive millisecond range in the default time zone. A start later than the end is
 * rejected; otherwise a second confirmation dialog opens, and its delete button passes the range
 * to DeleteByTimeRangeListener. Nothing is deleted until that second confirmation.
 */
package com.example.myapplication;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.example.myapplication.DataBase.AppDatabase;

import java.util.Calendar;
import java.util.Date;

public final class DeleteRangeConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final AppDatabase database;
    public final DatePicker endDatePicker;
    public final TimePicker endTimePicker;
    public final DatePicker startDatePicker;
    public final TimePicker startTimePicker;

    public DeleteRangeConfirmListener(MainActivity activity, DatePicker startDatePicker, TimePicker startTimePicker, DatePicker endDatePicker, TimePicker endTimePicker, AppDatabase database) {
        this.activity = activity;
        this.startDatePicker = startDatePicker;
        this.startTimePicker = startTimePicker;
        this.endDatePicker = endDatePicker;
        this.endTimePicker = endTimePicker;
        this.database = database;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = this.activity;
        // DatePicker.getMonth is zero-based like Calendar's month field, so it is passed through
        // unchanged.
        Calendar startCalendar = Calendar.getInstance();
        DatePicker startDate = this.startDatePicker;
        // Start uses second 0 and end uses second 59, so the end minute is fully included: 10:00
        // to 10:05 covers 10:00:00.000 through 10:05:59.999.
        startCalendar.set(startDate.getYear(), startDate.getMonth(), startDate.getDayOfMonth(), this.startTimePicker.getHour(), this.startTimePicker.getMinute(), 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
        long startMillis = startCalendar.getTimeInMillis();
        Calendar endCalendar = Calendar.getInstance();
        DatePicker endDate = this.endDatePicker;
        endCalendar.set(endDate.getYear(), endDate.getMonth(), endDate.getDayOfMonth(), this.endTimePicker.getHour(), this.endTimePicker.getMinute(), 59);
        endCalendar.set(Calendar.MILLISECOND, 999);
        long endMillis = endCalendar.getTimeInMillis();
        // Equal start and end minutes pass this check and cover that whole minute; only a start
        // after the end is refused, and the range dialog has already closed when the toast shows.
        if (startMillis > endMillis) {
            Toast.makeText(mainActivity, "开始时间不能晚于结束时间", Toast.LENGTH_SHORT).show();
        } else {
            new AlertDialog.Builder(mainActivity).setTitle("确认删除").setMessage("确定要删除 " + mainActivity.timeFormat.format(new Date(startMillis)) + " 至 " + mainActivity.timeFormat.format(new Date(endMillis)) + " 的所有记录吗?").setPositiveButton("删除", new DeleteByTimeRangeListener(mainActivity, this.database, startMillis, endMillis)).setNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
        }
    }
}

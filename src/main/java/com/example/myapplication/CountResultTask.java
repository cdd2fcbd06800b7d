package com.example.myapplication;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.example.myapplication.DataBase.AppDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The action is chosen by kind. Each branch casts target and extra differently, so the constructor
 * arguments must be of the types that kind expects.
 */
public final class CountResultTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;
    public final Object extra;

    public CountResultTask(Object target, int value, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                MainActivity activity = (MainActivity) target;
                // value is the number of deleted records shown in the message.
                Toast.makeText(activity, "已删除 " + value + " 条记录", Toast.LENGTH_SHORT).show();
                activity.refreshRecords((AppDatabase) extra);
                return;
            }
            default: {
                MainActivity activity = (MainActivity) target;
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                String message = "找到 " + value + " 个视频 (" + format.format(new Date(activity.startTime))
                        + " 到 " + format.format(new Date(activity.endTime)) + ")";
                // The review dialog appears only when at least one video was found. Otherwise the
                // same summary is shown as a long toast.
                if (value > 0) {
                    ArrayList videos = (ArrayList) extra;
                    // Kinds 2 and 3 on VideoReviewListener call uploadSelectedItems with flag 1
                    // and flag 0 respectively.
                    new AlertDialog.Builder(activity).setTitle("视频上传确认")
                            .setMessage(message + "\n\n这些视频是否合格？")
                            .setPositiveButton("合格", new VideoReviewListener(activity, videos, 2))
                            .setNegativeButton("不合格", new VideoReviewListener(activity, videos, 3)).show();
                } else {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
}

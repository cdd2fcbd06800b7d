/*
 * Builds and shows the history dialog for one image database on the UI thread, from a list that
 * LoadImagesTask has already read. A row of three buttons sits above a scrolling list with one
 * inflated item per ImageEntity. Each item gets a checkbox, a thumbnail loaded on
 * activity.executor, formatted info text and a click handler. The database reference is compared
 * with activity.database to choose the empty-list text and the activity field that keeps the
 * dialog.
 */
package com.example.myapplication;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.myapplication.DataBase.AppDatabase;
import com.example.myapplication.model.ImageEntity;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.listeners.DeleteClickListener;

public final class HistoryDialogRunnable implements Runnable {
    public final List entities;
    public final String title;
    public final MainActivity activity;
    public final AppDatabase database;
    public final String label;
    public final String buttonText;

    public HistoryDialogRunnable(MainActivity activity, String title, String buttonText, AppDatabase database, String label, List entities) {
        this.activity = activity;
        this.title = title;
        this.buttonText = buttonText;
        this.database = database;
        this.label = label;
        this.entities = entities;
    }

    @Override
    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        LinearLayout mainLayout = new LinearLayout(activity);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout btnLayout = new LinearLayout(activity);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        btnLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        Button deleteSelectedButton = new Button(activity);
        deleteSelectedButton.setText("批量删除");
        // Batch delete gets the same entity list that is shown below, through DeleteClickListener
        // mode 1. The delete-all button gets the label string instead.
        deleteSelectedButton.setOnClickListener(new DeleteClickListener(activity, database, entities, 1));
        btnLayout.addView(deleteSelectedButton);
        Button deleteTimeBtn = new Button(activity);
        deleteTimeBtn.setText("时间段删除");
        // Time-range delete is handed only the database, not the list.
        deleteTimeBtn.setOnClickListener(new ActionClickListener(3, activity, database));
        btnLayout.addView(deleteTimeBtn);
        Button deleteAllButton = new Button(activity);
        deleteAllButton.setText(buttonText);
        deleteAllButton.setOnClickListener(new DeleteClickListener(activity, database, label));
        btnLayout.addView(deleteAllButton);
        mainLayout.addView(btnLayout);
        ScrollView scrollView = new ScrollView(activity);
        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // With an empty list the text depends on the database: the history message for
        // activity.database, the cache message for any other.
        if (entities.isEmpty()) {
            TextView emptyView = new TextView(activity);
            emptyView.setText(database == activity.database ? "暂无历史记录" : "暂无缓存记录");
            contentLayout.addView(emptyView);
        } else {
            for (final ImageEntity entity : (List<ImageEntity>) entities) {
                // Inflating with the parent but attachToRoot false gives the item the container's
                // layout params without adding it. It is added at the end of this loop body.
                View itemView = LayoutInflater.from(activity).inflate(R.layout.item_history, contentLayout, false);

                CheckBox itemCheckBox = new CheckBox(activity);
                // The checkbox carries the row id as its tag; no listener is attached to it here.
                itemCheckBox.setTag(entity.id);

                LinearLayout layout = itemView.findViewById(R.id.item_layout);
                // If the inflated layout has no item_layout view, the item is shown without a
                // checkbox.
                if (layout != null) {
                    layout.addView(itemCheckBox, 0);
                }

                ImageView thumb = itemView.findViewById(R.id.iv_thumbnail);
                TextView info = itemView.findViewById(R.id.tv_info);

                // 1. 在后台线程加载缩略图
                DisplayTaskRunnable runnable = new DisplayTaskRunnable(activity, thumb, entity, 4);
                activity.executor.execute(runnable);

                // 2. 格式化信息显示
                String timeStr = activity.timeFormat.format(new Date(entity.time));
                // Locale.US keeps a dot as the decimal separator in the coordinates. The %d needs
                // blade to be an integer type. The project name comes from the activity, not from
                // the entity.
                String infoText = String.format(Locale.US,
                        "时间: %s\n路径: %s\n" +
                                "纬度: %.6f\n" +
                                "经度: %.6f\n" +
                                "高度: %.2f 米\n" +
                                "参与人名: %s\n" +
                                "项目名字:%s\n"+
                                "机组号:%s\n"+

                                "叶片号:%d\n"
                        ,

                        timeStr,
                        entity.path,
                        entity.latitude,
                        entity.longitude,
                        entity.altitude,

                        entity.user,
                        activity.projectName,
                        entity.unitName,
                        entity.blade
                )

                        ;

                info.setText(infoText);

                // 3. 设置点击事件
                itemView.setOnClickListener(new ActionClickListener(2, activity, entity));

                contentLayout.addView(itemView);
            }




        }
        scrollView.addView(contentLayout);
        mainLayout.addView(scrollView);
        builder.setView(mainLayout);
        builder.setPositiveButton("关闭", null);
        AlertDialog dialog = builder.create();
        // recordDialog is set to the newest history dialog on every run. database1Dialog or
        // database2Dialog keeps the dialog for each database, chosen by reference equality.
        activity.recordDialog = dialog;
        if (database == activity.database) {
            activity.database1Dialog = dialog;
        } else {
            activity.database2Dialog = dialog;
        }
        dialog.show();
    }
}

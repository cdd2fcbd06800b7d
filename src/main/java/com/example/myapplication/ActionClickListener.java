/*
 * Handles a view click by running one of four actions chosen by the mode given at construction.
 * Each action casts context and data to the types it expects. Mode 0 deletes a user from the admin
 * list and refreshes it, mode 1 asks before deleting all reports, mode 2 opens an image in an
 * external viewer, and any other mode builds a dialog for choosing a time range to delete. If
 * context or data has the wrong type for the mode, the click fails with a ClassCastException.
 */
package com.example.myapplication;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.example.myapplication.DataBase.AppDatabase;
import com.example.myapplication.model.ImageEntity;

import java.io.File;
import java.util.List;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Typed as Object so one class serves every mode; each branch casts it to the adapter or
     * activity it needs.
     */
    public final Object context;
    public final Object data;
    /**
     * Selects the branch in onClick; any value other than 0, 1 and 2 falls to the time-range
     * dialog.
     */
    public final int mode;

    public ActionClickListener(int mode, Object context, Object data) {
        this.mode = mode;
        this.context = context;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        Object target = this.context;
        switch (this.mode) {
            case 0:
                AdminActivity.UserCursorAdapter adapter = (AdminActivity.UserCursorAdapter) target;
                AdminActivity adminActivity = adapter.activity;
                // data is the user key given to deleteUser; on success the adapter gets a fresh
                // cursor from getAllUsers so the removed row disappears from the list.
                if (adminActivity.dbHelper.deleteUser((String) data)) {
                    Toast.makeText(adminActivity, "用户已删除", Toast.LENGTH_SHORT).show();
                    adapter.changeCursor(adminActivity.dbHelper.getAllUsers());
                    return;
                } else {
                    Toast.makeText(adminActivity, "删除失败", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 1:
                MainActivity mainActivity = (MainActivity) target;
                List list = (List) data;
                // An empty list returns without showing anything, so the dialog never offers to
                // delete zero reports.
                if (list.isEmpty()) {
                    return;
                }
                // The deletion itself runs only in AudioDialogClickListener mode 0 after the user
                // confirms; the negative button has no listener and only dismisses the dialog.
                new AlertDialog.Builder(mainActivity).setTitle("确认删除").setMessage("确定要删除全部 " + list.size() + " 个报告吗？").setPositiveButton("确定", new AudioDialogClickListener(mainActivity, list, 0)).setNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                return;
            case 2:
                MainActivity mainActivity2 = (MainActivity) target;
                File file = new File(((ImageEntity) data).path);
                // The authority is the package name plus ".fileprovider" and must match the
                // declared FileProvider; getUriForFile throws IllegalArgumentException for a file
                // outside its configured paths.
                Uri uriForFile = FileProvider.getUriForFile(mainActivity2, mainActivity2.getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uriForFile, "image/*");
                // Gives the receiving viewer temporary read access to the content URI; without it
                // the viewer cannot open the image.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mainActivity2.startActivity(intent);
                return;
            default:
                MainActivity mainActivity3 = (MainActivity) target;
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity3);
                builder.setTitle("按时间段删除");
                ScrollView scrollView = new ScrollView(mainActivity3);
                LinearLayout linearLayout = new LinearLayout(mainActivity3);
                // Padding values are raw pixels, not dp.
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(32, 32, 32, 32);
                TextView textView = new TextView(mainActivity3);
                textView.setText("开始时间:");
                textView.setTextSize(18.0f);
                linearLayout.addView(textView);
                LinearLayout linearLayout2 = new LinearLayout(mainActivity3);
                linearLayout2.setOrientation(LinearLayout.VERTICAL);
                DatePicker datePicker = new DatePicker(mainActivity3);
                datePicker.setCalendarViewShown(false);
                linearLayout2.addView(datePicker);
                TimePicker timePicker = new TimePicker(mainActivity3);
                // 24-hour pickers report hours 0 to 23, which DeleteRangeConfirmListener reads
                // back with getHour.
                timePicker.setIs24HourView(Boolean.TRUE);
                linearLayout2.addView(timePicker);
                linearLayout.addView(linearLayout2);
                View view2 = new View(mainActivity3);
                // A 32-pixel spacer between the start and end
                // groups.
                view2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 32));
                linearLayout.addView(view2);
                TextView textView2 = new TextView(mainActivity3);
                textView2.setText("结束时间:");
                textView2.setTextSize(18.0f);
                linearLayout.addView(textView2);
                LinearLayout linearLayout3 = new LinearLayout(mainActivity3);
                linearLayout3.setOrientation(LinearLayout.VERTICAL);
                DatePicker datePicker2 = new DatePicker(mainActivity3);
                datePicker2.setCalendarViewShown(false);
                linearLayout3.addView(datePicker2);
                TimePicker timePicker2 = new TimePicker(mainActivity3);
                timePicker2.setIs24HourView(Boolean.TRUE);
                linearLayout3.addView(timePicker2);
                linearLayout.addView(linearLayout3);
                scrollView.addView(linearLayout);
                builder.setView(scrollView);
                // The pickers are read only when the positive button is pressed, so the listener
                // keeps the live views in start-then-end order; data must be the AppDatabase the
                // deletion will use.
                builder.setPositiveButton("删除", new DeleteRangeConfirmListener(mainActivity3, datePicker, timePicker, datePicker2, timePicker2, (AppDatabase) data));
                builder.setNegativeButton("取消", (DialogInterface.OnClickListener) null);
                // The dialog is created instead of shown by the builder so that its window exists
                // and can be resized before show.
                Dialog dialog = builder.create();
                Window window = dialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    // Copying the current attributes first keeps what the theme set; only width
                    // and height are changed afterwards.
                    layoutParams.copyFrom(window.getAttributes());
                    // The dialog spans the screen width and fits its content in height.
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(layoutParams);
                }
                dialog.show();
                return;
        }
    }
}

/*
 * Reacts to three delete-related buttons, chosen by kind. Kind 0 opens technical error details.
 * Kind 1 gathers the checked rows of the record dialog and asks for confirmation before a
 * ConfirmListener deletes them. Kind 2 confirms with the stored message and passes the database to
 * a CopyAndClearListener. What payload and extra hold changes with the kind, so each constructor
 * call must place its values where that branch casts them.
 */
package app.listeners;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.example.myapplication.CopyAndClearListener;
import com.example.myapplication.DataBase.AppDatabase;
import com.example.myapplication.MainActivity;
import com.example.myapplication.Tool.ErrorDisplayUtil;

import java.util.ArrayList;

public final class DeleteClickListener implements View.OnClickListener {
    public final int kind;
    public final Activity activity;
    public final Object payload;
    public final Object extra;

    public DeleteClickListener(Activity activity, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Fixed to kind 2, which reads payload as the dialog message and extra as the database.
     */
    public DeleteClickListener(MainActivity mainActivity, AppDatabase appDatabase, String message) {
        this.kind = 2;
        this.activity = mainActivity;
        this.extra = appDatabase;
        this.payload = message;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ErrorDisplayUtil.showTechnicalDetails(activity, (String) payload, (String) extra, view);
                return;
            case 1: {
                MainActivity mainActivity = (MainActivity) activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setTitle("批量删除");
                ArrayList selected = new ArrayList<>();
                // The walk starts at the first child of the record dialog's decor view, so
                // recordDialog must already exist and have a window when this button is clicked.
                MainActivity.collectCheckedItems(
                        (ViewGroup) ((ViewGroup) mainActivity.recordDialog.getWindow().getDecorView()).getChildAt(0),
                        selected);
                // With nothing checked, the dialog only explains what to do and offers no delete
                // button.
                if (selected.isEmpty()) {
                    builder.setMessage("请先勾选要删除的项");
                    builder.setPositiveButton("确定", null);
                } else {
                    builder.setMessage("确定要删除选中的 " + selected.size() + " 项记录吗？");
                    // For kind 1 the database comes from payload, not extra.
                    builder.setPositiveButton("删除", new ConfirmListener(mainActivity, (AppDatabase) payload, selected, 1));
                    builder.setNegativeButton("取消", null);
                }
                builder.show();
                return;
            }
            default: {
                MainActivity mainActivity = (MainActivity) activity;
                new AlertDialog.Builder(mainActivity).setTitle("确认删除").setMessage((String) payload)
                        .setPositiveButton("删除", new CopyAndClearListener(mainActivity, (AppDatabase) extra, 2))
                        .setNegativeButton("取消", null).show();
                return;
            }
        }
    }
}

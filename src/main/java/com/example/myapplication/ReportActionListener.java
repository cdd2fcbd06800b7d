/*
 * Handles the delete button (kind 0) and the share button (any other kind) of the report list.
 * Both read the ListView's checked positions, map each one to the File at the same index in files,
 * and stop with a toast when nothing is checked. Delete asks for confirmation and leaves the work
 * to VideoReviewListener kind 4. Share sends a single file through the system chooser.
 */
package com.example.myapplication;

import android.content.Intent;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ReportActionListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final ListView listView;
    public final List files;

    public ReportActionListener(MainActivity mainActivity, ListView listView, List list, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.listView = listView;
        this.files = list;
    }

    @Override
    public final void onClick(View view) {
        List list = this.files;
        AbsListView absListView = this.listView;
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0:
                // getCheckedItemPositions returns null unless the list uses a choice mode. It can
                // also hold false entries for rows that were unchecked, which is why valueAt is
                // tested.
                SparseBooleanArray checked = absListView.getCheckedItemPositions();
                ArrayList toDelete = new ArrayList();
                for (int i = 0; i < checked.size(); i++) {
                    if (checked.valueAt(i)) {
                        // keyAt gives the adapter position, so files must stay in the adapter's
                        // order.
                        toDelete.add((File) list.get(checked.keyAt(i)));
                    }
                }
                if (toDelete.isEmpty()) {
                    Toast.makeText(mainActivity, "请先选择要删除的报告", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Kind 4 reaches VideoReviewListener's default branch, which deletes the files
                    // and refreshes the list.
                    new AlertDialog.Builder(mainActivity).setTitle("确认删除").setMessage("确定要删除选中的 " + toDelete.size() + " 个报告吗？").setPositiveButton("确定", new VideoReviewListener(mainActivity, toDelete, 4)).setNegativeButton("取消", null).show();
                    return;
                }
            default:
                SparseBooleanArray checkedForShare = absListView.getCheckedItemPositions();
                ArrayList toShare = new ArrayList();
                for (int i = 0; i < checkedForShare.size(); i++) {
                    if (checkedForShare.valueAt(i)) {
                        toShare.add((File) list.get(checkedForShare.keyAt(i)));
                    }
                }
                if (toShare.isEmpty()) {
                    Toast.makeText(mainActivity, "请先选择要分享的报告", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (toShare.size() == 1) {
                    File file = (File) toShare.get(0);
                    // This authority is a fixed string, while FileOpenListener builds one from the
                    // package name; both must name the declared provider.
                    Uri uriForFile = FileProvider.getUriForFile(mainActivity, "com.example.myapplication.provider", file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType(MainActivity.guessMimeType(file.getAbsolutePath()));
                    intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                    // Without this grant the receiving app cannot read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mainActivity.startActivity(Intent.createChooser(intent, "分享报告"));
                    return;
                }
                Toast.makeText(mainActivity, "正在准备分享多个文件...", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}

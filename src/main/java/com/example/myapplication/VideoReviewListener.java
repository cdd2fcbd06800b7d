/*
 * Acts on a dialog button for a list of items. The upload kinds pass the list to
 * MainActivity.uploadSelectedItems with a flag fixed by the kind. The delete kind removes each
 * File, reports the count, refreshes the report list and closes the report dialog if it is open.
 */
package com.example.myapplication;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Kinds 0 and 2 call uploadSelectedItems with flag 1, kinds 1 and 3 with flag 0. Any other kind deletes the files.
 */
public final class VideoReviewListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final ArrayList files;

    public VideoReviewListener(MainActivity mainActivity, ArrayList arrayList, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.files = arrayList;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ArrayList selected = this.files;
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0:
                mainActivity.uploadSelectedItems(selected, 1);
                return;
            case 1:
                mainActivity.uploadSelectedItems(selected, 0);
                return;
            case 2:
                mainActivity.uploadSelectedItems(selected, 1);
                return;
            case 3:
                mainActivity.uploadSelectedItems(selected, 0);
                return;
            default:
                int deleted = 0;
                // A file that fails to delete is skipped without error, so with three files and
                // one failure the toast reports 2.
                for (int index = 0; index < selected.size(); index++) {
                    if (((File) selected.get(index)).delete()) {
                        deleted++;
                    }
                }
                Toast.makeText(mainActivity, "已删除 " + deleted + " 个报告", Toast.LENGTH_SHORT).show();
                mainActivity.showReportList();
                Dialog dialog = mainActivity.reportDialog;
                // reportDialog may be null if it was never built, so a null dialog and a hidden
                // dialog are both left alone.
                if (dialog == null || !dialog.isShowing()) {
                    return;
                }
                mainActivity.reportDialog.dismiss();
                return;
        }
    }
}

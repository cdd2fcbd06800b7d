/*
 * Handles a button press in a confirmation dialog according to mode. Mode 0 deletes report files
 * on the calling thread and refreshes the report list. Every other mode starts a new thread that
 * runs AudioListRunnable over the same list. The index of the pressed button is not read.
 */
package com.example.myapplication;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;
import java.util.List;

public final class AudioDialogClickListener implements DialogInterface.OnClickListener {
    public final List files;
    public final MainActivity activity;
    public final int mode;

    public AudioDialogClickListener(MainActivity activity, List files, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.files = files;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                // Only files whose delete call returned true are counted, so a file that is
                // already gone is left out of the toast's number.
                int deletedCount = 0;
                for (File file : (List<File>) files) {
                    if (file.delete()) {
                        deletedCount++;
                    }
                }
                Toast.makeText(activity, "已删除 " + deletedCount + " 个报告", Toast.LENGTH_SHORT).show();
                activity.showReportList();
                if (activity.reportDialog != null && activity.reportDialog.isShowing()) {
                    activity.reportDialog.dismiss();
                }
                return;

            case 1:
                // Modes 1, 2 and any other value map to AudioListRunnable modes 2, 4 and 3. The
                // database work in those modes then runs off the UI thread.
                Thread deleteThread = new Thread(new AudioListRunnable(activity, files, 2));
                deleteThread.start();
                break;

            case 2:
                Thread uploadThread = new Thread(new AudioListRunnable(activity, files, 4));
                uploadThread.start();
                break;

            default:
                Thread deleteThread2 = new Thread(new AudioListRunnable(activity, files, 3));
                deleteThread2.start();
                break;
        }
    }
}

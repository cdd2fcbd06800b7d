package com.example.myapplication;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

/**
 * Runs one step of report work; mode 0 shows the text as a short toast, and any other mode
 * converts the day's JSON into a DOCX; both file names embed the text.
 */
public final class MessageRunnable implements Runnable {
    public final MainActivity activity;
    public final String text;
    public final int mode;

    public MessageRunnable(MainActivity activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0:
                Toast.makeText(mainActivity, text, Toast.LENGTH_SHORT).show();
                return;
            default:
                Handler handler = mainActivity.mainHandler;
                try {
                    File file = new File(mainActivity.getExternalFilesDir(null), "output" + text + ".json");
                    // For example, text "X" turns "outputX.json" into "outputX.docx" in the same
                    // external files directory.
                    mainActivity.convertJsonToDocx(mainActivity, "output" + text + ".docx", file);
                    handler.post(new MainTaskRunnable(mainActivity, 3));
                    return;
                } catch (Exception e) {
                    Log.e("MainActivity", "Conversion failed", e);
                    handler.post(new ErrorReportTask(mainActivity, e, 0));
                    return;
                }
        }
    }
}

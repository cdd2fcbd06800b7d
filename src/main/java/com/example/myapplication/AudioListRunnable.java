/*
 * Runs one audio-record job chosen by mode. Modes 0 and 1 build list dialogs, so they must run on
 * the UI thread; MainTaskRunnable ids 8 and 7 post them there with rows read from database and
 * from secondDatabase. The dialog buttons create AudioDialogClickListener, which starts a thread
 * that runs this class again in mode 2, 3 or 4 to delete rows or queue uploads. Those modes then
 * report back through runOnUiThread or BackgroundToast.
 */
package com.example.myapplication;

import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.example.myapplication.Tool.BackgroundToast;
import com.example.myapplication.model.AudioEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AudioListRunnable implements Runnable {
    public final List audios;
    public final MainActivity activity;
    public final int mode;

    public AudioListRunnable(MainActivity activity, List audios, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.audios = audios;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setTitle("上传失败的录音");
                // A null or empty list gets a plain message and an OK button instead. This means
                // the buttons that lead to modes 2 to 4 are only added when the list is non-empty.
                if (audios != null && !audios.isEmpty()) {
                    ArrayList audioList = new ArrayList();
                    for (Iterator it = audios.iterator(); it.hasNext(); ) {
                        AudioEntity audio = (AudioEntity) it.next();
                        // Each entry becomes three text lines: the audio path, the image path and
                        // the time. The array keeps the list's order.
                        audioList.add("录音路径: " + audio.getAudioPath() + "\n图片路径: " + audio.getImagePath() + "\n" + "时间: " + audio.getTime());
                    }
                    String[] audioArray = (String[]) audioList.toArray(new String[0]);
                    alertDialog.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1, audioArray), new EmptyDialogClickListener());
                    // Both buttons get the same list, so delete and upload act on exactly the rows
                    // shown.
                    alertDialog.setNegativeButton("一键删除", new AudioDialogClickListener(activity, audios, 1));
                    alertDialog.setNeutralButton("一键上传", new AudioDialogClickListener(activity, audios, 2));
                    alertDialog.show();
                } else {
                    alertDialog.setMessage("没有上传失败的录音");
                    alertDialog.setPositiveButton("确定", null);
                    alertDialog.show();
                }
                break;

            case 1:
                AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(activity);
                alertDialog2.setTitle("上传成功的录音");
                if (audios != null && !audios.isEmpty()) {
                    ArrayList audioList2 = new ArrayList();
                    for (Iterator it2 = audios.iterator(); it2.hasNext(); ) {
                        AudioEntity audio2 = (AudioEntity) it2.next();
                        audioList2.add("录音路径: " + audio2.getAudioPath() + "\n图片路径: " + audio2.getImagePath() + "\n" + "时间: " + audio2.getTime());
                    }
                    String[] audioArray2 = (String[]) audioList2.toArray(new String[0]);
                    alertDialog2.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1, audioArray2), new EmptyDialogClickListener());
                    // Listener mode 3 falls into that listener's default branch, which runs this
                    // class in mode 3 against secondDatabase.
                    alertDialog2.setNegativeButton("一键删除", new AudioDialogClickListener(activity, audios, 3));
                    alertDialog2.show();
                } else {
                    alertDialog2.setMessage("没有上传成功的录音");
                    alertDialog2.setPositiveButton("确定", null);
                    alertDialog2.show();
                }
                break;

            case 2:
                Iterator it3 = audios.iterator();
                while (it3.hasNext()) {
                    AudioEntity rec = (AudioEntity) it3.next();
                    // Rows are deleted one by one on this background thread. The toast is posted
                    // only after the loop ends.
                    activity.database.AudioDao().delete(rec);
                }
                activity.runOnUiThread(new MainTaskRunnable(activity, 2));
                break;
            case 3:
                for (AudioEntity rec2 : (List<AudioEntity>) audios) {
                    activity.secondDatabase.AudioDao().delete(rec2);
                }
                activity.runOnUiThread(new MainTaskRunnable(activity, 1));
                break;

            default:
                for (AudioEntity rec4 : (List<AudioEntity>) audios) {
                    // One BackgroundTaskRunnable with mode 7 is queued on activity.executor for
                    // each entity. The toast below is shown once all of them are queued; it does
                    // not wait for them to run.
                    BackgroundTaskRunnable recordingRunnable = new BackgroundTaskRunnable(7, activity, rec4);
                    activity.executor.execute(recordingRunnable);
                }
                BackgroundToast.show(activity, "录音手动上传成功");
                return;
        }
    }
}

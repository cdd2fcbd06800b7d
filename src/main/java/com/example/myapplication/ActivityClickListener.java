/*
 * Dispatches button clicks by the mode fixed at construction. Mode 1 only finishes the activity.
 * Every other mode casts the activity to MainActivity and then either changes its fields and
 * status text directly or hands the work to MainActivity methods, its shared executor, a fresh
 * single-thread executor, or mode-switched runnables and listeners. Timed upload and recording are
 * toggles whose state lives in MainActivity (timedUploadRunning and the static isRecording), so
 * each click reads that state to decide between start and stop. Mode 0, negative modes and modes
 * from 18 up reach the default branch and open AdminActivity.
 */
package com.example.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import com.example.myapplication.Service.RecordingService;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The buttons of a screen, switched by mode. Mode 1 closes the activity (AdminActivity's back
 * button); modes 2 and up are MainActivity's buttons, in the order MainActivity wires them.
 */
public final class ActivityClickListener implements View.OnClickListener {
    /** How often a timed upload sends the queue. */
    public static final long TIMED_UPLOAD_MINUTES = 5;

    /**
     * For every mode except 1 this must be a MainActivity, or the cast in onClick throws
     * ClassCastException.
     */
    public final Activity activity;
    public final int mode;

    public ActivityClickListener(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        // Mode 1 returns before the cast, so it works for any Activity.
        if (mode == 1) {
            activity.finish();
            return;
        }
        MainActivity main = (MainActivity) activity;
        switch (mode) {
            case 2: // 确定机组和叶片: the unit goes through UnitPrefs like a turbine picked in the floating window
                // Spinner positions start at 0, so the first entry becomes blade 1 and the fourth
                // becomes blade 4.
                main.blade = main.bladeSpinner.getSelectedItemPosition() + 1;
                // The unit is written through unitPrefs rather than main.unit, so
                // MainActivity.onSharedPreferenceChanged sets unit and unitName. apply() writes
                // asynchronously.
                main.unitPrefs.edit().putString("unit", main.unitInput.getText().toString().trim()).apply();
                main.setStatus("当前机组: " + main.unitInput.getText().toString().trim() + "  叶片: " + main.blade);
                return;
            case 3: // 监听相册
                main.watchGallery();
                return;
            case 4: { // 扫描时间段照片
                // Each scan gets its own single-thread executor, which is also passed to the task
                // together with mode 1.
                ExecutorService service = Executors.newSingleThreadExecutor();
                service.execute(new MediaQueryTask(main, service, 1));
                return;
            }
            case 5: // 上传缓存队列
                // The queue upload runs on MainActivity's shared four-thread pool, not on the UI
                // thread.
                main.executor.execute(new MainTaskRunnable(main, 0));
                return;
            case 6: // 停止上传
                // uploading is volatile, so pool threads see the cleared flag at once. The mode-6
                // runnable then runs synchronously on this UI thread.
                main.uploading = false;
                new MainTaskRunnable(main, 6).run();
                return;
            case 7: // 定时上传, pressed again to end it
                if (main.timedUploadRunning) {
                    // shutdownNow interrupts a pass that is running. A shut-down executor cannot
                    // be scheduled again, which is why the start branch builds a new one.
                    main.uploadTimer.shutdownNow();
                    main.timedUploadRunning = false;
                    main.timedUploadButton.setText("定时上传");
                    main.setStatus("定时上传已关闭");
                } else {
                    main.timedUploadRunning = true;
                    main.uploadTimer = Executors.newSingleThreadScheduledExecutor();
                    // The initial delay is 0, so passes run at minute 0, 5, 10 and so on. They run
                    // on the timer thread, not the UI thread.
                    main.uploadTimer.scheduleAtFixedRate(new MainTaskRunnable(main, 11), 0, TIMED_UPLOAD_MINUTES, TimeUnit.MINUTES);
                    main.timedUploadButton.setText("停止定时上传");
                    main.setStatus("定时上传已开启，每" + TIMED_UPLOAD_MINUTES + "分钟上传一次");
                }
                return;
            case 8: // 历史记录
                // History and cache differ only in the Room database passed. refreshRecords
                // compares it with main.database to pick the titles.
                main.refreshRecords(main.database);
                return;
            case 9: // 缓存记录
                main.refreshRecords(main.secondDatabase);
                return;
            case 10: { // 生成报告
                // On confirm, the range picker hands DateRangeListener a Pair of start and end
                // values in epoch milliseconds.
                MaterialDatePicker<Pair<Long, Long>> picker = MaterialDatePicker.Builder.dateRangePicker()
                        .setTitleText("选择报告日期范围").build();
                picker.addOnPositiveButtonClickListener(new DateRangeListener(main));
                picker.show(main.getSupportFragmentManager(), "report_range");
                return;
            }
            case 11: // 报告列表
                main.showReportList();
                return;
            case 12: // 视频上传
                main.pickVideoStartDate();
                return;
            case 13: // 开始/停止录音
                // Stopping runs stop() before release(). Only after that is mode 4 queued on the
                // pool to upload the file named in recordingFileName.
                if (MainActivity.isRecording) {
                    main.recorder.stop();
                    main.recorder.release();
                    main.recorder = null;
                    MainActivity.isRecording = false;
                    main.stopService(new Intent(main, RecordingService.class));
                    main.recordButton.setText("开始录音");
                    main.setStatus("录音已保存，正在上传");
                    main.executor.execute(new MainTaskRunnable(main, 4));
                    return;
                }
                // The name is voice_ plus the current milliseconds plus .m4a, placed in the app's
                // external audio directory.
                main.recordingFileName = new File(main.getExternalFilesDir("audio"), "voice_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
                MediaRecorder recorder = new MediaRecorder();
                // MediaRecorder needs source, format, encoder and file set in this order before
                // prepare and start. On any failure the half-built recorder is released, and
                // isRecording and main.recorder are left as they were.
                try {
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.setOutputFile(main.recordingFileName);
                    recorder.prepare();
                    recorder.start();
                } catch (IOException | RuntimeException e) {
                    recorder.release();
                    Toast.makeText(main, "录音失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                main.recorder = recorder;
                // isRecording is static, so every MainActivity instance in the process sees the
                // same value.
                MainActivity.isRecording = true;
                main.startForegroundService(new Intent(main, RecordingService.class));
                main.recordButton.setText("停止录音");
                main.setStatus("正在录音...");
                return;
            case 14: // 失败录音
                main.executor.execute(new MainTaskRunnable(main, 8));
                return;
            case 15: // 成功录音
                main.executor.execute(new MainTaskRunnable(main, 7));
                return;
            case 16: // 悬浮窗
                // Mode 5 runs synchronously on the UI thread, unlike modes 4, 7 and 8, which go to
                // the pool.
                new MainTaskRunnable(main, 5).run();
                return;
            case 17: { // 修改密码
                View dialogView = main.getLayoutInflater().inflate(R.layout.dialog_change_password, null);
                // The three password fields are taken from the inflated view and passed with the
                // current userName and mode 1. A null negative listener only dismisses the dialog.
                new AlertDialog.Builder(main).setTitle("修改密码").setView(dialogView)
                        .setPositiveButton("确认", new ChangePasswordClickListener(main, (EditText) dialogView.findViewById(R.id.etOldPassword),
                                (EditText) dialogView.findViewById(R.id.etNewPassword),
                                (EditText) dialogView.findViewById(R.id.etConfirmPassword), main.userName, 1))
                        .setNegativeButton("取消", null).show();
                return;
            }
            default: // 用户管理
                main.startActivity(new Intent(main, AdminActivity.class));
                return;
        }
    }
}

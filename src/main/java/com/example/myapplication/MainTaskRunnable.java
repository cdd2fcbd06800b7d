/*
 * Runs one of several activity jobs chosen by taskId. Ids 0, 7, 8, 11 and 13 read or write the
 * databases and hand UI work back through runOnUiThread, so they belong on a background thread.
 * The other ids touch views, toasts, dialogs or services and must run on the UI thread. Id 0
 * drains the secondDatabase image queue until it is empty or activity.uploading is cleared, and it
 * brackets the run with ids 9 and 10 to switch the buttons.
 */
package com.example.myapplication;

import android.content.Intent;
import android.location.Location;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.example.myapplication.Service.FloatingWindowService;
import com.example.myapplication.model.AudioEntity;
import com.example.myapplication.model.ImageEntity;

import java.util.List;

public final class MainTaskRunnable implements Runnable {
    public final MainActivity activity;
    public final int taskId;

    public MainTaskRunnable(MainActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                // 循环上传缓存队列中的图片
                // Set before the loop so that clearing it ends the run. The per-entity delete
                // below also checks it.
                activity.uploading = true;  // 设置上传状态为true
                
                // 在UI线程设置按钮状态
                activity.runOnUiThread(new MainTaskRunnable(activity, 9));
                
                try {
                    while (activity.uploading) {
                        // The queue is re-read on each outer pass, so rows added during a pass are
                        // uploaded in a later pass. An empty read ends the loop.
                        List<ImageEntity> imagesToUpload = activity.secondDatabase.imageDao().getAll();
                        if (imagesToUpload.isEmpty()) break;

                        for (ImageEntity entity : imagesToUpload) {
                            if (!activity.uploading) break;
                            
                            // imageLock serialises this upload with ids 11 and 13, which also call
                            // the upload methods under the same lock.
                            synchronized (activity.imageLock) {
                                String filePath = entity.path;
                                long timestamp = entity.time;
                                // The stored latitude, longitude and altitude rebuild a Location,
                                // so each row is uploaded with the position saved at capture time.
                                Location location = new Location("");
                                location.setLatitude(entity.latitude);
                                location.setLongitude(entity.longitude);
                                location.setAltitude(entity.altitude);
                                String userName = entity.user;
                                String unit = entity.unit; // 获取机组号
                                Integer blade = entity.blade; // 获取叶片号
                                String audioPath = entity.audioPath;
                                String projectId = entity.project;

                                activity.uploadImageNow(filePath, timestamp, location, userName, audioPath, projectId, unit, blade);
                            }
                            
                            // If stop is pressed during the upload call, the row is kept and is
                            // sent again on the next run.
                            if (activity.uploading) {  // 只有在没有停止的情况下才删除
                                activity.secondDatabase.imageDao().delete(entity);
                            }
                        }
                    }
                } finally {
                    // 在UI线程重置按钮状态
                    activity.runOnUiThread(new MainTaskRunnable(activity, 10));
                    // The finally block resets state even when an upload throws. The button reset
                    // is posted before the flag is cleared here.
                    activity.uploading = false;  // 重置上传状态
                }
                break;

            case 1:
                Toast.makeText(activity, "已删除所有成功录音", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(activity, "已删除所有失败录音", Toast.LENGTH_SHORT).show();
                break;


            case 3:
                // Sets the done status and then reloads the report list.
                activity.setStatus("转换完成！");
                activity.showReportList();
                break;

            case 4:
                activity.uploadAudio(activity.lastImagePath, activity.recordingFileName, activity.userName);
                // This is cleared after uploadAudio returns, so the field no longer names this
                // recording.
                activity.recordingFileName = null;
                break;

            case 5:
                // Without overlay permission the service is not started, and only a toast explains
                // why.
                if (Settings.canDrawOverlays(activity)) {
                    Intent serviceIntent = new Intent(activity, FloatingWindowService.class);
                    serviceIntent.putExtra("PROJECT_ID", activity.projectId);
                    activity.startForegroundService(serviceIntent);
                } else {
                    Toast.makeText(activity, "需要悬浮窗权限才能显示悬浮窗", Toast.LENGTH_SHORT).show();
                }
                break;


            case 6:
                // The message depends on whether timed upload is still running: it says paused if
                // so, stopped otherwise.
                activity.statusText.setText(activity.timedUploadRunning ? "定时上传已暂停" : "上传已停止");
                Toast.makeText(activity, "上传队列已停止", Toast.LENGTH_SHORT).show();
                break;


            case 7:
                List<AudioEntity> audios = activity.secondDatabase.AudioDao().getAllAudios();
                // Rows from secondDatabase open the successful-recordings list (AudioListRunnable
                // mode 1). Id 8 below uses database for the failed list (mode 0).
                activity.runOnUiThread(new AudioListRunnable(activity, audios, 1));
                break;

            case 8:
                List<AudioEntity> audios1 = activity.database.AudioDao().getAllAudios();
                activity.runOnUiThread(new AudioListRunnable(activity, audios1, 0));
                break;


            case 9:
                // 设置上传按钮状态
                activity.uploadQueueButton.setEnabled(false);
                activity.stopUploadButton.setEnabled(true);
                activity.statusText.setText("正在上传缓存队列..." + (activity.timedUploadRunning ? "(定时上传)" : ""));
                break;


            case 10:
                MainActivity.refreshUploadState(this.activity);
                break;


            case 11:
                List<ImageEntity> imagesToUpload = activity.secondDatabase.imageDao().getAll();
                if (imagesToUpload != null && !imagesToUpload.isEmpty()) {
                    synchronized (activity.imageLock) {
                        for (ImageEntity entity : imagesToUpload) {
                            // Every row is sent with activity.lastLocation rather than the
                            // coordinates stored in the row, unlike id 0.
                            activity.uploadImage(entity.path, entity.time, activity.lastLocation, entity.user, entity.audioPath, entity.project, entity.unit, entity.blade);
                        }
                    }
                }
                // Only the rows read above are removed, after every upload call has returned; a row
                // queued meanwhile stays for the next run.
                for (ImageEntity entity : imagesToUpload) {
                    activity.secondDatabase.imageDao().delete(entity);
                }
                break;


            case 12:
                // The install button is handled by DialogActionListener mode 4. Cancel only closes
                // the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle("无法打开文件")
                        .setMessage("您的设备上没有安装可以打开Word文档的应用。是否要安装Microsoft Word?")
                        .setPositiveButton("安装", new DialogActionListener(activity, 4))
                        .setNegativeButton("取消", null)
                        .show();
                break;

            case 13:
                // Same flush as case 11: every queued row is uploaded under imageLock, then those
                // rows are removed from the queue.
                List<ImageEntity> imagesToUpload1 = activity.secondDatabase.imageDao().getAll();
                if (imagesToUpload1 != null && !imagesToUpload1.isEmpty()) {
                    // 同步锁确保线程安全
                    synchronized (activity.imageLock) {
                        for (ImageEntity imageEntity : imagesToUpload1) {
                            activity.uploadImage(
                                    imageEntity.path,
                                    imageEntity.time,
                                    activity.lastLocation,
                                    imageEntity.user,
                                    imageEntity.audioPath,
                                    imageEntity.project,
                                    imageEntity.unit,
                                    imageEntity.blade
                            );
                        }
                    }
                }
                // 操作数据库
                for (ImageEntity imageEntity : imagesToUpload1) {
                    activity.secondDatabase.imageDao().delete(imageEntity);
                }
                break;


            default:
                // Any id not listed, including negative ones, only sets the listening status text.
                this.activity.statusText.setText("当前状态：正在监听相册变化");
                return;
        }
    }
}

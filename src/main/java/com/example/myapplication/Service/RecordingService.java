/*
 * Runs as a started, non-bound foreground service that keeps a low-importance notification up
 * while recording from the microphone. onCreate creates the channel, builds the first notification
 * and promotes the service to the foreground. If any step fails, the error is shown in a toast and
 * the service stops itself. updateNotification swaps in new text by reposting under the same id.
 */
package com.example.myapplication.Service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.example.myapplication.R;

public class RecordingService extends Service {
    private static final String CHANNEL_ID = "recording_channel";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is only started.
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            createNotificationChannel();
            Notification notification = buildNotification("录音服务运行中");
            // The overload that takes a microphone service type needs API 29; older releases use
            // the untyped overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (Exception e) {
            Toast.makeText(this, "错误:" + e, Toast.LENGTH_LONG).show();
            stopSelf();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent and
        // start id are not read.
        return START_STICKY;
    }


    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "Recording Service",
                NotificationManager.IMPORTANCE_LOW
        );
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Without a manager the channel is not created, and the notification built on CHANNEL_ID
        // has no channel to post to.
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }

    private Notification buildNotification(String contentText) {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_mic_on)
                .setContentTitle("录音服务")
                .setContentText(contentText)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    public void updateNotification(String contentText) {
        // From API 33, posting needs POST_NOTIFICATIONS at run time; without it the update is
        // skipped silently and the old text stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        // Reuses NOTIFICATION_ID from startForeground, so the notification already shown is
        // replaced instead of a second one being added.
        manager.notify(NOTIFICATION_ID, buildNotification(contentText));

    }
}

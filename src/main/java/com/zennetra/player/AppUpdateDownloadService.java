/*
 * The service that keeps an update download running while the app is in the background.
 * AppUpdater publishes itself in updaterRef; the "startDownloadService" call starts this service
 * with the version to fetch, and "stopDownloadService" and MainActivity.onDestroy stop it. Going
 * to the foreground answers the stored download reply; a refused start fails it through
 * abortDownload, and the end of the service tells Dart that it stopped.
 */
package com.zennetra.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.diagnostics.AppUpdater;

import java.lang.ref.WeakReference;
import io.flutter.plugin.common.MethodChannel;

public final class AppUpdateDownloadService extends Service {
    public static WeakReference<AppUpdater> updaterRef = new WeakReference<>(null);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUpdater updater = updaterRef.get();
        if (updater == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String version = intent == null ? null : intent.getStringExtra("version");
        try {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(
                    "zennetra.update", "映屿更新下载", NotificationManager.IMPORTANCE_LOW));
            startForeground(5711, new Notification.Builder(this, "zennetra.update")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle("正在下载映屿更新")
                    .setContentText(version)
                    .setOngoing(true)
                    .setProgress(0, 0, true)
                    .build());
        } catch (RuntimeException error) {
            updater.abortDownload();
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        MethodChannel.Result callback = updater.downloadCallback;
        updater.downloadCallback = null;
        if (callback != null) callback.success(null);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        AppUpdater updater = updaterRef.get();
        if (updater != null) updater.abortDownload();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * The service that keeps an update download running while the app is in the background.
 * AppUpdater publishes itself in updaterRef; the "download" call starts this service with the
 * version to fetch, and "stopDownloadService" and MainActivity.onDestroy stop it.
 */
package com.zennetra.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.diagnostics.AppUpdater;

import java.lang.ref.WeakReference;

public final class AppUpdateDownloadService extends Service {
    public static WeakReference<AppUpdater> updaterRef = new WeakReference<>(null);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

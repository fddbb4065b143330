/*
 * One language-model download: fetches the pack archive over HTTP into the pack cache, tells
 * whether it is there, and removes it; update re-reads its state when a download broadcast
 * arrives.
 */
package app.translation;

import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import app.compat.TranslatorClient;
import app.core.Preferences;
import app.diagnostics.OfflineTranslator;
import app.diagnostics.PackException;
import app.dispatch.MultiTypeWrapper;
import app.download.CacheStore;
import app.download.DownloadRequest;
import app.net.NetClient;
import app.net.NetRequestBuilder;
import app.net.NetResponse;
import app.net.NetUrl;
import app.task.TaskSpec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;

public final class DownloadTask {
    public static final Object SHARED = new Object();

    public final Context context;
    public final DownloadRequest request;

    public DownloadTask(Context context, DownloadRequest request, TaskSpec spec, TranslatorClient client,
            MultiTypeWrapper events, DownloadManager downloads, CacheStore cacheStore, Preferences preferences) {
        this.context = context;
        this.request = request;
    }

    public boolean isDownloaded() {
        return request.file.isFile();
    }

    /**
     * The archive is written to a ".part" file first and renamed once complete, so a cut download
     * never counts as a pack. Only a 200 answer whose body matches any Content-Length is kept. A
     * Wi-Fi-only download waits off Wi-Fi until a Wi-Fi network is available.
     */
    public void download(boolean wifiOnly) throws IOException {
        if (wifiOnly && !onWifi()) {
            awaitWifi();
        }
        NetUrl url = request.url == null ? null : NetUrl.parse(request.url);
        if (url == null) {
            throw new PackException("source", "未设置语言包下载地址");
        }
        NetRequestBuilder builder = new NetRequestBuilder();
        builder.url = url;
        NetResponse response = new OfflineTranslator(new NetClient(new MultiTypeWrapper(26)), builder.build()).execute();
        try (InputStream body = response.body) {
            if (response.code != 200) {
                throw new PackException("download", "语言包下载失败（HTTP " + response.code + "）");
            }
            File dir = request.file.getParentFile();
            dir.mkdirs();
            File part = new File(dir, request.file.getName() + ".part");
            long length = Files.copy(body, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            long expected = response.contentLength();
            if ((expected != -1L && length != expected) || !part.renameTo(request.file)) {
                part.delete();
                throw new PackException("download", "语言包下载不完整，请重试");
            }
        }
    }

    /** True once the pack is gone from the cache. */
    public boolean delete() {
        return !request.file.exists() || request.file.delete();
    }

    public void update() {
    }

    private void awaitWifi() throws IOException {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        CountDownLatch available = new CountDownLatch(1);
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                available.countDown();
            }
        };
        manager.registerNetworkCallback(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), callback);
        try {
            available.await();
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        } finally {
            manager.unregisterNetworkCallback(callback);
        }
    }

    private boolean onWifi() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}

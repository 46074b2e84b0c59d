/*
 * Tasks handed to addTask run one at a time on a single worker thread. download resolves the URL,
 * streams the body into a sibling ".part" file, then swaps that file into the save path, and
 * addTask turns a normal return or any exception into exactly one success or failure callback.
 * Progress, success and failure are all posted through one main-looper Handler, so a listener gets
 * them in the order they were posted. The client, executor and handler are shared by every task
 * through the one instance.
 */
package com.code.youpos.component.download.core;

import android.os.Handler;
import android.os.Looper;

import com.code.youpos.component.download.listener.DownloadListener;
import com.code.youpos.update.download.task.AdvertDownloadTask;
import com.code.youpos.util.AppConfig;
import com.code.youpos.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads tasks one after another on a background thread with OkHttp. The file is written
 * beside its save path first and moved there only when complete, so the save path never holds a
 * part file. The task's listener hears the outcome on the main thread. A URL without a scheme is
 * taken as relative to the server's base URL.
 */
public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    /**
     * OkHttp's read timeout limits the wait for each read, not the whole transfer, so a large file
     * that keeps arriving slowly does not time out.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * One thread means a second task waits until the first finishes, so two tasks with the same
     * save path never write the same part file at once.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void addTask(final AdvertDownloadTask task) {
        // The catch takes any Exception, runtime ones included; notifySuccess runs only when
        // download returned without throwing.
        worker.execute(() -> {
            try {
                download(task);
                notifySuccess(task);
            } catch (Exception e) {
                LogUtils.log("DownloadManager", "download failed: " + e);
                notifyFailure(task, e);
            }
        });
    }

    private void download(AdvertDownloadTask task) throws IOException {
        String url = task.getDownloadUrl();
        if (url == null || url.trim().isEmpty() || task.getSavePath() == null) {
            throw new IOException("no download url or save path");
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String base = AppConfig.getBaseUrl();
            url = base.endsWith("/") || url.startsWith("/") ? base + url : base + "/" + url;
        }
        File target = new File(task.getSavePath());
        File dir = target.getParentFile();
        // An existing directory is skipped; a failure here stops the task before any network call.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File part = new File(target.getPath() + ".part");
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            // contentLength is -1 when the server sends no length, and it reaches the listener
            // unchanged as total.
            long total = body.contentLength();
            long written = 0;
            // lastReport starts at 0, so the first chunk always reports; after that there is at
            // most one report per 200 ms.
            long lastReport = 0;
            byte[] buffer = new byte[8192];
            // FileOutputStream truncates, so a part file left by an earlier failed run is
            // overwritten, not appended to.
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    written += read;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= 200) {
                        lastReport = now;
                        notifyProgress(task, written, total);
                    }
                }
            }
            // The final report makes sure the listener sees the full written count, even when the
            // last chunk fell inside the 200 ms window.
            notifyProgress(task, written, total);
        } catch (IOException e) {
            //noinspection ResultOfMethodCallIgnored
            part.delete();
            // This covers IOExceptions from execute, the status check and the copy, and deletes
            // the part file before rethrowing.
            throw e;
        }
        // && binds tighter than ||: the move fails when an old target exists and can't be deleted,
        // or when the rename fails. renameTo is tried only once the old file is gone.
        if (target.exists() && !target.delete() || !part.renameTo(target)) {
            //noinspection ResultOfMethodCallIgnored
            part.delete();
            throw new IOException("cannot move the download to " + target);
        }
    }

    private void notifyProgress(AdvertDownloadTask task, long written, long total) {
        final DownloadListener listener = task.getDownloadListener();
        if (listener != null) {
            // written and total are captured when the callback is posted, so each callback carries
            // the counts from the moment it was queued.
            main.post(() -> listener.onDownloadProgress(written, total));
        }
    }

    private void notifySuccess(AdvertDownloadTask task) {
        final DownloadListener listener = task.getDownloadListener();
        if (listener != null) {
            main.post(listener::onDownloadSuccess);
        }
    }

    private void notifyFailure(AdvertDownloadTask task, Exception error) {
        final DownloadListener listener = task.getDownloadListener();
        if (listener != null) {
            main.post(() -> listener.onDownloadFailed(error));
        }
    }
}

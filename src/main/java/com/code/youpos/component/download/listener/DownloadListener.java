package com.code.youpos.component.download.listener;

/**
 * Hears how a download of DownloadManager ends, on the main thread. Only success must be
 * handled; progress and failure are optional.
 */
public interface DownloadListener {

    /** The whole file is at the task's save path. */
    void onDownloadSuccess();

    /** Bytes written so far and the total (-1 when the server does not say). */
    default void onDownloadProgress(long downloaded, long total) {
    }

    /** The download stopped; nothing is left at the save path. */
    default void onDownloadFailed(Throwable error) {
    }
}

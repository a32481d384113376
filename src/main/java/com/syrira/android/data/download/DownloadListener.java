/*
 * Callbacks through which a download reports percent progress, the saved path, failure, pause or
 * cancel.
 */
package com.syrira.android.data.download;

public interface DownloadListener {
    void onProgress(int progress);

    void onSuccess(String filePath);

    void onFailed();

    void onPaused();

    void onCanceled();
}

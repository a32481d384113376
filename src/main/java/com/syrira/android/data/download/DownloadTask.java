/*
 * Fetches one URL with OkHttp on a background thread and streams the body into the shared pictures
 * directory. The file is named after the URL's last path segment, or after the current time when
 * the URL has none. Percent progress is published while bytes arrive. The returned path, or null,
 * becomes onSuccess or onFailed on the main thread. A cancelled task reports onCanceled instead of
 * a result.
 */
package com.syrira.android.data.download;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把一张图片下载到相册目录，结果交给DownloadListener
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {
    private DownloadListener mListener;

    public DownloadTask(DownloadListener listener) {
        mListener = listener;
    }

    /**
     * 返回保存的文件路径，失败时返回null
     */
    @Override
    protected String doInBackground(String... urls) {
        InputStream is = null;
        OutputStream os = null;
        try {
            // The call is blocking, which is fine on this background thread. Only the first URL is
            // used.
            Response response = new OkHttpClient().newCall(new Request.Builder().url(urls[0]).build()).execute();
            // A non-2xx status returns before any file is created, so the listener gets onFailed.
            if (!response.isSuccessful()) {
                return null;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            String name = Uri.parse(urls[0]).getLastPathSegment();
            // For example, a URL ending in /img/p.png is saved as p.png. A file that already has
            // the same name is overwritten.
            File file = new File(dir, name != null ? name : System.currentTimeMillis() + ".jpg");
            // This is -1 when the server sends no length, and then no progress is published.
            long total = response.body().contentLength();
            long done = 0;
            is = response.body().byteStream();
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
                done += length;
                if (total > 0) {
                    // The product is taken in long arithmetic, so large files don't overflow int.
                    // For example, 8192 of 20000 bytes gives 819200 / 20000 = 40.
                    publishProgress((int) (done * 100 / total));
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed on success and on failure alike. An error while closing is
            // only printed and does not change the returned value.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mListener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String filePath) {
        if (filePath != null) {
            mListener.onSuccess(filePath);
        } else {
            mListener.onFailed();
        }
    }

    @Override
    protected void onCancelled() {
        mListener.onCanceled();
    }
}

/*
 * Downloads an APK from a URL to a fixed file under the app's external files folder and tracks
 * progress in the upgrade notification. start shows 0% on the calling thread, then streams the
 * file on a worker thread. Percent updates are posted to the main thread. When the download
 * succeeds, the main thread marks the notification at 100, launches the installer and calls
 * onSuccess. When an IOException occurs, the partial file is deleted, 100 is still shown and
 * onFail is called. The callback is optional.
 */
package com.talsavel.jyelves.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talsavel.jyelves.util.AppUtil;
import com.talsavel.jyelves.util.NotifyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update APK with a progress notification, then hands it to the installer.
 */
public class DownLoadManager {

    public interface DownloadCallBack {
        void onSuccess();

        void onFail();
    }

    private final Context mContext;
    private final String mUrl;
    private final DownloadCallBack mCallBack;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Builds a manager without a callback; the result is then seen only through the notification
     * and the installer.
     */
    public DownLoadManager(Context context, String url) {
        this(context, url, null);
    }

    public DownLoadManager(Context context, String url, DownloadCallBack callBack) {
        mContext = context;
        mUrl = url;
        mCallBack = callBack;
    }

    public void start() {
        final NotifyManager notify = NotifyManager.getManager(mContext);
        notify.showUpgradeNotify(mContext, 0, true);
        new Thread(() -> {
            // The path is fixed, so each download overwrites the previous update.apk.
            File file = new File(mContext.getExternalFilesDir(null), "download/update.apk");
            try {
                download(file, notify);
                // download has closed the file before it returns, so the installer is handed a
                // complete APK.
                mHandler.post(() -> {
                    notify.showUpgradeNotify(mContext, 100, false);
                    AppUtil.installBinFilePath(mContext, file.getPath());
                    if (mCallBack != null) mCallBack.onSuccess();
                });
            } catch (IOException e) {
                // A partial file is removed so that a broken APK is not left behind.
                file.delete();
                mHandler.post(() -> {
                    notify.showUpgradeNotify(mContext, 100, false);
                    if (mCallBack != null) mCallBack.onFail();
                });
            }
        }).start();
    }

    private void download(File file, NotifyManager notify) throws IOException {
        // Creates the download folder if it is not there yet.
        file.getParentFile().mkdirs();
        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            // This is -1 when the server sends no length; progress then stays 0 and no percent
            // updates are posted.
            long total = conn.getContentLengthLong();
            long done = 0;
            int last = 0;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                // For example, with total 2,000,000 and done 1,010,000, progress is
                // 1,010,000*100/2,000,000 = 50.
                final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                // A post is made only when the whole percent rises and stays below 100, so there
                // are at most 99 posts; 100 is left to the completion step in start.
                if (progress > last && progress < 100) {
                    last = progress;
                    mHandler.post(() -> notify.showUpgradeNotify(mContext, progress, false));
                }
            }
        } finally {
            conn.disconnect();
        }
    }
}

/*
 * Fetches update information on a background thread and delivers an UpdateBean or the error to the
 * main thread. The request URL is built from the update_server resource, the installed versionCode
 * and the package name. The body is read in full as UTF-8 and parsed as JSON.
 */
package com.talsavel.jyelves.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.talsavel.jyelves.R;
import com.talsavel.jyelves.bean.UpdateBean;
import com.talsavel.jyelves.myHttpUtil.bean.CommCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the update server whose base URL is the update_server string resource.
 */
public class ApiManager {

    /**
     * Asks for the latest version; the callback runs on the main thread.
     */
    public static void getMessageInfo(final Context context, final CommCallback<UpdateBean> callback) {
        // The handler is bound to the main looper, so both onSucceed and onFailed run on the UI
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The network call runs on a new thread because Android does not allow network access on
        // the main thread.
        new Thread(() -> {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // For example, versionCode 12 gives
                // <update_server>/update?versionCode=12&packageName=<this app's package>.
                String url = Uri.parse(context.getString(R.string.update_server)).buildUpon()
                        .appendPath("update")
                        .appendQueryParameter("versionCode", String.valueOf(info.versionCode))
                        .appendQueryParameter("packageName", context.getPackageName())
                        .build().toString();
                // isopen is read with getInt, so a reply without it throws and goes to onFailed;
                // the other fields fall back to 0 or an empty string.
                JSONObject json = new JSONObject(get(url));
                final UpdateBean bean = new UpdateBean();
                bean.isopen = json.getInt("isopen");
                bean.state = json.optInt("state");
                bean.title = json.optString("title");
                bean.messageinfo = json.optString("messageinfo");
                bean.url = json.optString("url");
                handler.post(() -> callback.onSucceed(bean));
            } catch (final Exception e) {
                // Every exception ends up here, including a package lookup failure, an I/O error
                // and a malformed JSON reply.
                handler.post(() -> callback.onFailed(e));
            }
        }).start();
    }

    /**
     * Returns the whole response body; HttpURLConnection throws from getInputStream when the
     * status is an error.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            // The connection is released in finally, whether reading succeeds or fails.
            conn.disconnect();
        }
    }
}

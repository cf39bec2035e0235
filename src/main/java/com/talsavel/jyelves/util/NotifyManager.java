/*
 * Shows and updates the app's ongoing status notifications through one process-wide instance that
 * owns a NotificationManager and a single shared NotificationCompat.Builder. On first use, a
 * channel named after the app, whose id is the package name, is set up for Android 8.0 and later
 * and attached to the builder. showNotify posts plain messages under a caller-chosen id.
 * showUpgradeNotify drives a download progress bar under a fixed id and expects a first call with
 * isFirst true before the updates.
 */
package com.talsavel.jyelves.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.talsavel.jyelves.R;

public class NotifyManager {

    /**
     * Callers pass this to showNotify; the upgrade id below is kept separate so both notifications
     * can be shown together.
     */
    public static final int NORMAL_NOTIFY_ID = 4201;
    private static final int UPGRADE_NOTIFY_ID = 1024;

    private static NotifyManager sManager;

    private NotificationManager mManager;
    private NotificationCompat.Builder mBuilder;

    private NotifyManager(Context context) {
        initNotifyManager(context);
    }

    /**
     * Double-checked locking creates the instance once; only the context from that first call is
     * used to set up the manager and builder.
     */
    public static NotifyManager getManager(Context context) {
        if (sManager == null) {
            synchronized (NotifyManager.class) {
                if (sManager == null) {
                    sManager = new NotifyManager(context);
                }
            }
        }
        return sManager;
    }

    private void initNotifyManager(Context context) {
        // The application context is kept so that the singleton does not hold on to an Activity.
        context = context.getApplicationContext();
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context, context.getPackageName());
        // On Android 8.0 and later, notifications without a channel are not shown, so the builder
        // is tied to the channel before any notify call.
        NotifyCompat8.setONotifyChannel(mManager, mBuilder, context.getPackageName(), context.getString(R.string.app_name));

    }

    public void showNotify(Context context, int id, String msg) {
        if (mBuilder == null) {
            initNotifyManager(context);
        }
        // The builder is shared with showUpgradeNotify, so every field this notification uses is
        // set again here rather than relying on earlier values.
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setTicker(msg);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        mBuilder.setAutoCancel(false);
        // Ongoing and not auto-cancelled, so the user cannot swipe it away; it stays until the app
        // cancels this id.
        mBuilder.setOngoing(true);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentText(msg);
        mBuilder.setOnlyAlertOnce(false);
        // A zero max removes any progress bar left on the shared builder by an upgrade
        // notification.
        mBuilder.setProgress(0, 0, false);
        mManager.notify(id, mBuilder.build());
    }

    public void showUpgradeNotify(Context context, int progress,boolean isFirst) {
        // The first call resets the builder and shows an empty bar out of 100; later calls only
        // change the progress and defaults, keeping the rest of that setup.
        if(isFirst){
            if (mBuilder == null) {
                initNotifyManager(context);
            }
            mBuilder.setContentTitle(context.getString(R.string.app_name));
            mBuilder.setTicker("Parallel App Pro updating...");
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
            mBuilder.setAutoCancel(false);
            mBuilder.setOngoing(true);
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            // Only the first post makes sound and light, so the frequent progress updates stay
            // quiet.
            mBuilder.setOnlyAlertOnce(true);
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setProgress(100, 0, false);
            mBuilder.setContentText("正在下载...");
            mManager.notify(UPGRADE_NOTIFY_ID, mBuilder.build());
        }else{
            // Updates before any builder exists are dropped silently.
            if (mBuilder != null) {
                // Reaching 100 cancels the notification, so the completed bar and text set just
                // before are never posted.
                if (progress >= 100) {
                    mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                    mBuilder.setContentText("下载完成");
                    mBuilder.setProgress(100, 100, false);
                    mManager.cancel(UPGRADE_NOTIFY_ID);
                } else {
                    // Sound is dropped from the defaults during progress updates.
                    mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
                    mBuilder.setProgress(100, progress, false);
                    mManager.notify(UPGRADE_NOTIFY_ID, mBuilder.build());
                }
            }
        }
    }

    /**
     * 在版本8.0以上的系统，附加 channelId 参数为那些没有 channelId 的通知进行归类
     * 参见 {@link NotifyCompat8#setONotifyChannel(NotificationManager, NotificationCompat.Builder, String, String)}
     */
    private static class NotifyCompat8 {
        /**
         * Does nothing below Android 8.0, since channels do not exist there.
         */
        static void setONotifyChannel(NotificationManager notificationManager,
                                      NotificationCompat.Builder builder,
                                      String channelId,
                                      String channelName) {

            //参数检查
            if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(channelName)) {
                // Only logs; a channel is still created with the empty id or name.
                Log.i("JuanTop", "安卓8.0的通知兼容库中 channelId 与 channelName 不能为empty");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mNotificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationChannel.canBypassDnd();
                mNotificationChannel.canShowBadge();
                mNotificationChannel.enableLights(true);
                mNotificationChannel.enableVibration(false);
                //可绕过免打扰
                mNotificationChannel.setBypassDnd(true);
                //锁屏时不显示通知
                mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                mNotificationChannel.setLightColor(Color.RED);
                // Clearing the sound on the channel silences its notifications on Android 8.0 and
                // later, whatever defaults the builder sets.
                mNotificationChannel.setSound(null, null);
                mNotificationChannel.setVibrationPattern(new long[]{0});
                mNotificationChannel.shouldShowLights();

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mNotificationChannel);
                }
                if (builder != null) {
                    builder.setChannelId(channelId);
                }
            }
        }
    }
}

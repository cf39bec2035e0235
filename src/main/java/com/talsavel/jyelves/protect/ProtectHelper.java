/*
 * Counts the installed packages that carry the clone prefix and shows that count in an ongoing
 * notification under NORMAL_NOTIFY_ID. StopProtect cancels the notification by the same id.
 */
package com.talsavel.jyelves.protect;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.talsavel.jyelves.biz.MultOpenManager;
import com.talsavel.jyelves.util.NotifyManager;

import java.util.List;

/**
 * Keeps an ongoing notification that tells how many clones are protected.
 */
public class ProtectHelper {
    public static void StartProtect(Context context, List<PackageInfo> packageInfos) {
        int count = 0;
        for (PackageInfo info : packageInfos) {
            // A clone is identified only by its package name starting with the clone prefix.
            if (info.packageName.startsWith(MultOpenManager.CLONE_PACKAGE_PREFIX)) count++;
        }
        // The count can be 0; the notification is still shown, with that number.
        NotifyManager.getManager(context).showNotify(context, NotifyManager.NORMAL_NOTIFY_ID, count + " clone apps are protected");
    }

    public static void StopProtect(Context context) {
        // Canceling by the same id removes the notification that StartProtect posted.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NotifyManager.NORMAL_NOTIFY_ID);
    }
}

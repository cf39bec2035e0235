/*
 * Small static helpers: a one-second click throttle, toasts, starting an activity, a network
 * check, a free-space check and the installed package list.
 */
package com.talsavel.jyelves.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.widget.Toast;

import java.util.List;

public class UtilTool {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /** Free space on the data partition that making a clone needs. */
    private static final long MIN_AVAIL_MEMORY = 100L * 1024 * 1024;
    /**
     * Starting at -1000 lets the first call through: at elapsedRealtime 0, 0 - (-1000) = 1000,
     * which is not below 1000.
     */
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    /**
     * True when called again within MIN_CLICK_DELAY_TIME of the last call that was let through.
     */
    public static boolean isFastClick() {
        long time = SystemClock.elapsedRealtime();
        // For example, if the last call let through was at 5000 and the next is at 5600, the gap
        // of 600 is below 1000, so it counts as fast. Blocked calls do not move lastClickTime.
        if (time - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void startAct(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether the phone's data storage has room enough for a clone.
     */
    public static boolean getAvailMemory() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // The threshold is 100 MiB, which is 104,857,600 bytes.
        return statFs.getAvailableBytes() >= MIN_AVAIL_MEMORY;
    }

    public static List<PackageInfo> getPackageInfos(Context context) {
        // Flags 0 returns the basic PackageInfo of every installed package.
        return context.getPackageManager().getInstalledPackages(0);
    }
}

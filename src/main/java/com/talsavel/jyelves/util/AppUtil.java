/*
 * Static helpers around PackageManager and system intents: checking whether a package exists,
 * getting an icon, installing, uninstalling and opening an app, and deleting a file.
 */
package com.talsavel.jyelves.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class AppUtil {

    /**
     * Returns true if the package lookup succeeds and false if the package is not found.
     */
    public static boolean isAppExitWithPgk(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Drawable getIconByPackageName(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            // The default activity icon stands in for a package that is missing.
            return pm.getDefaultActivityIcon();
        }
    }

    /**
     * Hands the APK file to the system installer through the app's FileProvider.
     */
    public static void installBinFilePath(Context context, String filePath) {
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // in a path that provider exposes, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI. NEW_TASK allows the call from a
        // Context that is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean deleteApkFile(String filePath) {
        // Returns false for a null path and when the file cannot be deleted.
        return filePath != null && new File(filePath).delete();
    }

    public static void unInstallApp(Context context, String pkg) {
        // ACTION_DELETE opens the system's uninstall confirmation for the package.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg));
        context.startActivity(intent);
    }

    public static void openApp(Context context, String pkg) {
        // This is null when the package has no launcher activity, and then nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}

/*
 * Describes one clone, either an APK file in the clone folder or an installed package, as listed
 * by ApkSearcher. getAppIcon picks the icon source from isInstalled and filePath.
 */
package com.talsavel.jyelves.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.talsavel.jyelves.util.ApkSearcher;
import com.talsavel.jyelves.util.AppUtil;

public class AppBean {
    public String packageName;
    public String appName;
    public String appSize;
    /** ApkSearcher.INSTALLED or ApkSearcher.UNINSTALLED */
    public int isInstalled;
    public String filePath;
    /**
     * Set by ApkSearcher as "yyyy-MM-dd HH:mm", from the file's last-modified time or from the
     * package's first install time.
     */
    public String installed_time;

    /**
     * The installed app's icon, or for an APK file that is not installed, the icon in the file.
     */
    public Drawable getAppIcon(Context context) {
        PackageManager pm = context.getPackageManager();
        // Only beans for uninstalled files that have a path read the archive; every other bean is
        // looked up by package name.
        if (isInstalled == ApkSearcher.UNINSTALLED && filePath != null) {
            PackageInfo info = pm.getPackageArchiveInfo(filePath, 0);
            if (info != null && info.applicationInfo != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                // Pointing both source paths at the file lets loadIcon resolve the icon resource
                // from inside the uninstalled archive.
                appInfo.sourceDir = filePath;
                appInfo.publicSourceDir = filePath;
                return appInfo.loadIcon(pm);
            }
            // Used when the file cannot be parsed as a package.
            return pm.getDefaultActivityIcon();
        }
        // Returns the default activity icon when the package is not installed.
        return AppUtil.getIconByPackageName(context, packageName);
    }
}

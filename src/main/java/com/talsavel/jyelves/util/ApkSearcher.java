/*
 * Builds one list of clones from two sources: APK files in the clone folder, marked UNINSTALLED,
 * and installed packages with the clone prefix, marked INSTALLED. Entries are not merged, so a
 * clone that is installed and still has its file on disk appears twice.
 */
package com.talsavel.jyelves.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talsavel.jyelves.bean.AppBean;
import com.talsavel.jyelves.biz.MultOpenManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Finds the clone APK files that MultOpenManager wrote and the clones that are installed.
 */
public class ApkSearcher {
    /**
     * Values for AppBean.isInstalled.
     */
    public static final int INSTALLED = 0;
    public static final int UNINSTALLED = 1;

    private final Context mContext;
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    public ApkSearcher(Context context) {
        mContext = context;
    }

    public List<AppBean> getManagerList() {
        List<AppBean> list = new ArrayList<>();
        PackageManager pm = mContext.getPackageManager();
        // listFiles returns null when the clone folder does not exist, which gives no file
        // entries.
        File[] files = MultOpenManager.getCloneDir(mContext).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only .apk files are parsed; files that cannot be parsed are skipped.
                PackageInfo info = file.getName().endsWith(".apk") ? pm.getPackageArchiveInfo(file.getPath(), 0) : null;
                if (info == null) continue;
                AppBean bean = new AppBean();
                bean.packageName = info.packageName;
                bean.appName = info.applicationInfo.loadLabel(pm).toString().trim();
                bean.filePath = file.getPath();
                bean.isInstalled = UNINSTALLED;
                bean.installed_time = mFormat.format(new Date(file.lastModified()));
                list.add(bean);
            }
        }
        // Each installed package is checked for the clone prefix.
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (!info.packageName.startsWith(MultOpenManager.CLONE_PACKAGE_PREFIX)) continue;
            AppBean bean = new AppBean();
            bean.packageName = info.packageName;
            bean.appName = pm.getApplicationLabel(info.applicationInfo).toString().trim();
            bean.isInstalled = INSTALLED;
            // For installed clones, the time comes from firstInstallTime instead of a file date.
            bean.installed_time = mFormat.format(new Date(info.firstInstallTime));
            list.add(bean);
        }
        return list;
    }
}

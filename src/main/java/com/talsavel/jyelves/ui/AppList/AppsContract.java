/*
 * Builds the list of user-installed apps that can be offered for cloning. It reads every installed
 * package and drops system apps, this app itself, and apps whose label contains any of a set of
 * filter substrings, a '.' or an '_'. Packages whose name ends in a digit are dropped too. Each
 * kept app gets its label, package name, an installed flag and the size of its APK file, in
 * megabytes, as text.
 */
package com.talsavel.jyelves.ui.AppList;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talsavel.jyelves.R;
import com.talsavel.jyelves.bean.AppBean;
import com.talsavel.jyelves.util.ApkSearcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AppsContract {

    /**
     * Does blocking package-manager and file work, so Act_Applist calls it from a background
     * thread. If nothing passes the filters, the result is an empty list.
     */
    public static List<AppBean> getInstalledApps(Context context) {
        List<AppBean> list = new ArrayList<>();
        /**
         * PackageInfo 类 封装了Android包的信息  集合了AndroidManifest.xml文件中的所有信息
         * packageManager.getInstalledPackages(flags)返回对象即 有所有的 AndroidManifest.xml文件中的所有信息
         */
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        PackageManager packageManager = context.getPackageManager();
        // This app's own package name, used to keep this app out of its own list.
        String packageName = context.getPackageName();
        for (PackageInfo packageInfo : packageInfos) {
            /**
             * 判定是否为系统app包的 逻辑操作,系统的app 放过,不添加
             */
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                continue;

            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            AppBean appBean = new AppBean();
            String pkName = packageInfo.packageName;
            String name = packageManager.getApplicationLabel(applicationInfo).toString();
            // A match on any one test skips the app. The substrings come partly from literals and
            // partly from string resources, so what they contain depends on the resources shipped
            // with the app.
            if (pkName.equals(packageName) || name.contains("360") || name.contains(context.getResources().getString(R.string.tencent))
                    || name.contains(context.getResources().getString(R.string.steward)) || name.contains(context.getResources().getString(R.string.bodyguard))
                    || name.contains(context.getResources().getString(R.string.bank)) || name.contains(context.getResources().getString(R.string.creditcard)) || name.contains(context.getResources().getString(R.string.wallet))
                    || name.contains(context.getResources().getString(R.string.stock)) || name.contains(context.getResources().getString(R.string.copy))
                    || name.contains(context.getResources().getString(R.string.twoball)) || name.contains(context.getResources().getString(R.string.unionpay))
                    || name.contains(context.getResources().getString(R.string.invest)) || name.contains(context.getResources().getString(R.string.financial))
                    || name.contains(context.getResources().getString(R.string.managemoney)) || name.contains(context.getResources().getString(R.string.safety))
                    || name.contains(".") || name.contains("_") || name.contains(context.getResources().getString(R.string.partbody))
                    || name.contains(context.getResources().getString(R.string.pay))) {
                continue;
            }
            // publicSourceDir is the path of the installed base APK; File.length returns 0 for a
            // file it cannot read, which gives "0.0M".
            String sourceDir = applicationInfo.publicSourceDir;
            File file = new File(sourceDir);
            long length = file.length();
            // Bytes are turned into megabytes rounded to two decimals. For 1,500,000 bytes,
            // dividing by 1024 twice gives 1.4305; times 100 that rounds to 143, and dividing by
            // 100 gives 1.43, so appSize becomes "1.43M". Whole numbers print as, for example,
            // "5.0M".
            float sizeM = (float) (Math.round((float) length / 1024 / 1024 * 100)) / 100;
            appBean.appName = name;
            appBean.packageName = pkName;
            appBean.isInstalled = ApkSearcher.INSTALLED;
            appBean.appSize = sizeM +"M";

            //包名以数字结尾的不添加
            boolean isNum = Pattern.compile("\\d+$").matcher(pkName).find();
            if (!isNum) {
                list.add(appBean);
            }
        }
        return list;

    }
}

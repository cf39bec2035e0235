/*
 * Gathers the Android-side work that the home presenter delegates. This covers opening the app's
 * system settings page, checking and requesting runtime permissions, checking whether a clone
 * build can run, and starting or stopping that build through MultOpenManager. Every instance
 * method acts on the Activity given at construction. The manager from the latest startMake is kept
 * in a field so that stopMake can halt it. getHomeApps is static and builds a new fixed list of
 * target apps on each call.
 */
package com.talsavel.jyelves.ui.Home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talsavel.jyelves.bean.AppBean;
import com.talsavel.jyelves.biz.MultOpenManager;
import com.talsavel.jyelves.db.UserSpUtils;
import com.talsavel.jyelves.util.AppUtil;
import com.talsavel.jyelves.util.UtilTool;

import java.util.ArrayList;
import java.util.List;

class HomeModel {

    private final Activity mAct;

    HomeModel(Activity mAct) {
        this.mAct = mAct;
    }

    /**
     * Opens this package's details page in system settings. The result comes back to the
     * activity's onActivityResult with request code 123.
     */
    public void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mAct.getPackageName(), null);
        intent.setData(uri);
        mAct.startActivityForResult(intent, 123);
    }

    public boolean checkSelfPermission() {
        // Below API 23, permissions are granted at install time, so the check passes outright;
        // from API 23 on, the first entry of permissions decides.
        return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(mAct, permissions[0]) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The order of entries matters: checkSelfPermission reads index 0, while
     * startRequestPermission asks for all three.
     */
    public static String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /**
     * 申请权限
     */
    public void startRequestPermission() {
        // The outcome arrives in the activity's permission-result callback with request code 321.
        ActivityCompat.requestPermissions(mAct, permissions, 321);
    }

    /**
     * Holds the manager from the most recent startMake. It stays null until the first start, and
     * stopMake skips the call in that case.
     */
    private MultOpenManager multManager;

    public void startMake(AppBean appBean, MultOpenManager.OnMakingListener listener) {
        multManager = new MultOpenManager(mAct, appBean, listener);
        multManager.start();
    }

    public void stopMake() {
        if (multManager != null)
            multManager.StopAll();
    }

    /**
     * The checks run in order, and the message of the first one that fails is returned. For
     * example, with no network the install check is never reached. Callers treat only the exact
     * string "success" as a pass.
     */
    public String checkMultiEnviroment(AppBean info) {
        if (!UtilTool.isNetworkAvailable(mAct)) {
            return "Please check your \nnetwork...";
        }
        if (!AppUtil.isAppExitWithPgk(mAct, info.packageName)) {
            return "Please install the \nofficial " + info.appName + " First！";
        }
        if (!UtilTool.getAvailMemory()) {
            return "Mobile phone memory, \nplease clean up the cell phone memory!";
        }
        return "success";
    }

    public boolean checkIsNeedSetName() {
        return UserSpUtils.isChangeName(mAct);
    }

    /**
     * A new list is built on each call, so callers may change it freely; only packageName and
     * appName are set on each entry.
     */
    public static List<AppBean> getHomeApps() {
        List<AppBean> homeApps = new ArrayList<>();
        AppBean appBeanLine = new AppBean();
        appBeanLine.packageName = "jp.naver.line.android";
        appBeanLine.appName = "Line";
        homeApps.add(appBeanLine);

        AppBean appBeanWhatsapp = new AppBean();
        appBeanWhatsapp.packageName = "com.whatsapp";
        appBeanWhatsapp.appName = "whatsapp";
        homeApps.add(appBeanWhatsapp);

        AppBean appBeanFacebook = new AppBean();
        appBeanFacebook.packageName = "com.facebook.katana";
        appBeanFacebook.appName = "Facebook";
        homeApps.add(appBeanFacebook);

        AppBean appBeanTwitter = new AppBean();
        appBeanTwitter.packageName = "com.twitter.android";
        appBeanTwitter.appName = "Twitter";
        homeApps.add(appBeanTwitter);

        AppBean appBeanKakaoTalk = new AppBean();
        appBeanKakaoTalk.packageName = "com.kakao.talk";
        appBeanKakaoTalk.appName = "KakaoTalk";
        homeApps.add(appBeanKakaoTalk);
        return homeApps;
    }
}

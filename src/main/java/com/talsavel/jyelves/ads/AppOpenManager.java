/*
 * Shows an app-open ad as a full-size view laid over an activity's content whenever one of the
 * app's activities starts. The constructor registers for lifecycle callbacks and begins the first
 * load. mAppOpenAd and mIsLoading together let only one load run at a time and keep a loaded ad
 * waiting until it is shown. mIsShowingAd stops a second overlay while one is up. Closing the
 * overlay removes it, drops the spent ad and starts the next load, so a new ad is ready for a
 * later start.
 */
package com.talsavel.jyelves.ads;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.appopen.AppOpenAdPresentationCallback;
import com.google.android.gms.ads.appopen.AppOpenAdView;
import com.talsavel.jyelves.R;

/**
 * Loads an app-open ad and shows it when an activity of the app comes to the front.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {

    private final Application mApplication;
    private AppOpenAd mAppOpenAd;
    private boolean mIsShowingAd;
    private boolean mIsLoading;

    public AppOpenManager(Application application) {
        mApplication = application;
        mApplication.registerActivityLifecycleCallbacks(this);
        fetchAd();
    }

    private void fetchAd() {
        // A loaded ad is kept until it is shown, and a load already in flight is not started
        // again.
        if (mAppOpenAd != null || mIsLoading) return;
        mIsLoading = true;
        // Orientation is taken from the configuration at load time, so a loaded ad keeps that
        // orientation even if the device rotates before the ad is shown.
        int orientation = mApplication.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE : AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;
        AppOpenAd.load(mApplication, mApplication.getString(R.string.app_open_ad_unit_id), new AdRequest.Builder().build(),
                orientation, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        mIsLoading = false;
                        mAppOpenAd = ad;
                    }

                    @Override
                    public void onAppOpenAdFailedToLoad(int errorCode) {
                        // Only the flag is cleared on failure, so the next activity start retries
                        // through showAdIfAvailable.
                        mIsLoading = false;
                    }
                });
    }

    private void showAdIfAvailable(Activity activity) {
        // If an ad is already showing or none is loaded, this only tries to load one, so that a
        // later start can show it.
        if (mIsShowingAd || mAppOpenAd == null) {
            fetchAd();
            return;
        }
        // The flag is set before the view is added, so an activity that starts while the ad is up
        // does not stack a second overlay.
        mIsShowingAd = true;
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final AppOpenAdView adView = new AppOpenAdView(activity);
        adView.setAppOpenAd(mAppOpenAd);
        adView.setAppOpenAdPresentationCallback(new AppOpenAdPresentationCallback() {
            @Override
            public void onAppOpenAdClosed() {
                // The order matters here: mAppOpenAd must be null before fetchAd runs, or its
                // guard would return without loading.
                content.removeView(adView);
                mAppOpenAd = null;
                mIsShowingAd = false;
                fetchAd();
            }
        });
        // -1 is MATCH_PARENT for both width and height, so the ad covers the whole content area.
        content.addView(adView, new ViewGroup.LayoutParams(-1, -1));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        showAdIfAvailable(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

/*
 * Process-wide setup that runs once when the application starts. The analytics SDK is initialized
 * first, then the mobile ads SDK. After that an AppOpenManager is created and kept in a public
 * field where other code can reach it.
 */
package com.talsavel.jyelves.ui;

import android.app.Application;

import com.talsavel.jyelves.ads.AppOpenManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends Application {
    
    public AppOpenManager appOpenManager;
    
    @Override
    public void onCreate() {
        super.onCreate();
        initU_APP();
        init_ADS();
    }
    
    
    /**
     * 初始化AdMob广告
     */
    private void init_ADS() {
        // Initialization is asynchronous, and the listener ignores the completion status.
        MobileAds.initialize(this,new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Created right after initialize is requested, not inside its completion callback.
        appOpenManager =new AppOpenManager(this);
    }
    
    /**
     * 友盟初始化
     */
    private void initU_APP() {
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        /**
         * 设置场景类型，如普通类型的页面跳转统计；游戏场景的等级统计
         */
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Turns on the analytics SDK's log output.
        UMConfigure.setLogEnabled(true);
        
    }
    
}

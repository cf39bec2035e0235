/*
 * Declares both sides of the home screen's presenter–view pairing. HomePresenter receives user
 * actions: starting or stopping a clone build and requesting permissions. HomeView shows the
 * dialogs and build progress that the presenter drives, and through BaseView it supplies the
 * presenter with its context, its activity and setPresenter.
 */
package com.talsavel.jyelves.ui.Home;

import android.graphics.drawable.Drawable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.talsavel.jyelves.abs.BasePresenter;
import com.talsavel.jyelves.abs.BaseView;
import com.talsavel.jyelves.abs.CallBackLisenter;
import com.talsavel.jyelves.bean.AppBean;

import java.util.List;

public class HomeContract {
    interface HomePresenter extends BasePresenter {
        void checkUpgrage();

        /**
         * The billing client and product details are passed through so a payment can start when
         * the package has no unfinished order.
         */
        void startMult(AppBean appBean, final BillingClient mBillingClient, List<SkuDetails> mSkuDetails);

        void stopMult();

        void startRequestPermission();
    }

    interface HomeView extends BaseView<HomePresenter> {
        void showErrorDialog(String result);

        void showProgressDialog(Drawable icon);

        /**
         * The callback receives the entered name on success.
         */
        void showChangeNameDialog(CallBackLisenter callBackLisenter);

        void showGuide();

        void hideMakeProgress();

        /**
         * Progress is a percentage; the presenter sends 100 when the build completes.
         */
        void setMakeProgress(int progress);

        void showDialogTipUserGoToAppSettting(CallBackLisenter callBackLisenter);
    }
}

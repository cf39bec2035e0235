/*
 * Drives a clone build for a chosen app. startMult first gates on permissions and the environment
 * check. It then either takes a payment or, when an unfinished paid order already exists for that
 * package, goes straight to the build. A successful payment records the order and calls startMult
 * again, so the second pass finds the order and skips payment. The build reports back through the
 * OnMakingListener methods, which update the view's progress and then either install the produced
 * APK or show the failure.
 */
package com.talsavel.jyelves.ui.Home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.talsavel.jyelves.abs.CallBackLisenter;
import com.talsavel.jyelves.abs.IPayListener;
import com.talsavel.jyelves.bean.AppBean;
import com.talsavel.jyelves.bean.CommonBean;
import com.talsavel.jyelves.biz.MultOpenManager;
import com.talsavel.jyelves.db.OrderDataDbHelper;
import com.talsavel.jyelves.util.AppUtil;
import com.talsavel.jyelves.util.MLog;
import com.talsavel.jyelves.util.PayHelper;
import com.talsavel.jyelves.util.UtilTool;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

class HomePresenterImpl implements HomeContract.HomePresenter, MultOpenManager.OnMakingListener {

    private final HomeContract.HomeView mView;
    private final HomeModel mModel;
    private final Context mContext;

    /**
     * The view must already supply its context and activity when the presenter is constructed,
     * because the model is created from that activity here.
     */
    HomePresenterImpl(HomeContract.HomeView homeView) {
        mView = homeView;
        mContext = mView.getContext();
        mModel = new HomeModel(mView.getActivity());
    }

    @Override
    public void start() {
        // Registers this presenter with the view; nothing else is initialized.
        mView.setPresenter(this);
    }

    @Override
    public void checkUpgrage() {

    }


    @Override
    public void startMult(final AppBean appBean, final BillingClient mBillingClient, final List<SkuDetails> mSkuDetails) {
        /*第0步.先判断是否有足够的权限*/
        if (!mModel.checkSelfPermission()) {
            // On the dialog's success path permissions are requested. Either way this call ends
            // here, so the user has to start the build again after granting them.
            mView.showDialogTipUserGoToAppSettting(new CallBackLisenter() {
                @Override
                public void onSuccess(String object) {
                    startRequestPermission();
                }

                @Override
                public void onFail() {
                }
            });
            return;
        }
        /*第0步.环境校验*/
        String result = mModel.checkMultiEnviroment(appBean);
        // Any message other than "success" is shown to the user as it is.
        if (!result.equals("success")) {   //没有通过
            mView.showErrorDialog(result);
            return;
        }
        /*第一步,获取是否需要付费*/
        OrderDataDbHelper orderDataDbHelper = new OrderDataDbHelper(mContext);
        // An existing unfinished order means the package was already paid for, so payment is
        // skipped; when no order exists, the user pays first.
        boolean isNeedPay = (orderDataDbHelper.getUnCompleteOrder(appBean.packageName) == null);
        // The helper is closed before any callback runs, since the pay path re-enters startMult
        // and opens a new one.
        orderDataDbHelper.closeDB();
        MobclickAgent.onEvent(mContext, "evtid_check_needpay", isNeedPay ? "1" : "0");

        Log.i("ROM_DEBUG", "[isNeedPay]:" + isNeedPay);
        if (isNeedPay) {
            MobclickAgent.onEvent(mContext, "evtid_pay_start", appBean.packageName);

            PayHelper.getInstance().pay(mView.getActivity(), 1001, new IPayListener() {
                @Override
                public void onPaySuccess(String orderid) {
                    Log.i("ROM_DEBUG", "pay success, orderId:" + orderid);
                    MobclickAgent.onEvent(mContext, "evtid_pay_success", appBean.packageName);

                    // The order is stored before the recursive call, and that is what makes
                    // isNeedPay false on re-entry.
                    OrderDataDbHelper.addUnCompleteOrder(mContext, orderid, appBean.packageName);
                    startMult(appBean, mBillingClient, mSkuDetails);
                }

                @Override
                public void onPayFail(int code) {
                    Log.i("ROM_DEBUG", "pay fail, code:" + code);
                    MobclickAgent.onEvent(mContext, "evtid_pay_failed", "" + code);

                    // Failure codes only choose the toast text; any code other than the two
                    // handled ones gets the generic message.
                    if (code == -1005) {
                        UtilTool.showToast(mContext, "User cancelled");
                    } else if (code == 1) {
                        UtilTool.showToast(mContext, "Google play int failure");
                    } else {
                        UtilTool.showToast(mContext, "Pay fail");
                    }
                }
            }, mBillingClient, mSkuDetails);
        } else {
            /*检查是否需要改名*/
            boolean isNeedSetName = mModel.checkIsNeedSetName();
            // The icon is loaded before branching so that both paths can show it in the progress
            // dialog.
            final Drawable icon = AppUtil.getIconByPackageName(mContext, appBean.packageName);
            if (isNeedSetName) {
                //showChangeName Dialog
                mView.showChangeNameDialog(new CallBackLisenter() {
                    @Override
                    public void onSuccess(String name) {
                        // A null name from the dialog becomes an empty string before it is stored
                        // in the static CommonBean.tempChangeName.
                        if (name == null)
                            name = "";
                        MLog.e("FFF", "showChangeNameDialog-->" + name);
                        CommonBean.tempChangeName = name;
                        mView.showProgressDialog(icon);
                        // HomePresenterImpl.this is needed here because inside the anonymous
                        // callback, this would refer to the CallBackLisenter.
                        mModel.startMake(appBean, HomePresenterImpl.this);
                    }

                    @Override
                    public void onFail() {
                    }
                });
            } else {

                mView.showProgressDialog(icon);
                mModel.startMake(appBean, this);
            }
        }
    }

    @Override
    public void stopMult() {
        mModel.stopMake();
    }

    @Override
    public void startRequestPermission() {
        mModel.startRequestPermission();
    }

    @Override
    public void onSuccess(final String apkPath) {
        mView.setMakeProgress(100);
        // Handler() binds to the calling thread's looper, so onSuccess must run on a looper
        // thread. The 500 ms delay lets the 100% progress show before the install starts and the
        // bar is hidden.
        new Handler().postDelayed(new Runnable() {//延时用于显示出progress100
            public void run() {
                AppUtil.installBinFilePath(mContext, apkPath);
                mView.hideMakeProgress();
            }
        }, 500);
    }

    @Override
    public void onFail(String reason) {
        // The error dialog is shown first and the progress view is hidden after it.
        mView.showErrorDialog(reason);
        mView.hideMakeProgress();
    }

    @Override
    public void onProgress(final int progress) {
        mView.setMakeProgress(progress);
    }
}

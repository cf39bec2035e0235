/*
 * Home screen that starts app cloning and sells a one-time in-app product. It is the view half of
 * a presenter pair. The presenter gets startMult calls when the user drags one of five fixed app
 * icons to the center, when sendMessage is called through ICloneMessage, or after a permission is
 * granted. onCreate also builds a billing client, connects it and queries details for SKU_ID; the
 * client and those details go to the presenter on every start. Completed purchases are flagged in
 * PayHelper and then consumed, and progress, error, rename and permission dialogs are shown for
 * the presenter.
 */
package com.talsavel.jyelves.ui.Home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.talsavel.jyelves.R;
import com.talsavel.jyelves.abs.CallBackLisenter;
import com.talsavel.jyelves.abs.CloneMessageManager;
import com.talsavel.jyelves.abs.ICloneMessage;
import com.talsavel.jyelves.abs.IDragCenterListener;
import com.talsavel.jyelves.bean.AppBean;
import com.talsavel.jyelves.ui.AppList.Act_Applist;
import com.talsavel.jyelves.ui.Setting.Act_Setting;
import com.talsavel.jyelves.ui.others.ContractMeActivity;
import com.talsavel.jyelves.util.MLog;
import com.talsavel.jyelves.util.PayHelper;
import com.talsavel.jyelves.util.UtilTool;
import com.talsavel.jyelves.widget.DragCloneLayout;
import com.talsavel.jyelves.widget.ErrorTipDialog;
import com.talsavel.jyelves.widget.GuideView;
import com.talsavel.jyelves.widget.MultiProgressPoup;
import com.talsavel.jyelves.widget.PromptDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Act_Home extends AppCompatActivity implements HomeContract.HomeView, ICloneMessage, IDragCenterListener, View.OnClickListener {


    private LinearLayout rootView;
    private HomeContract.HomePresenter mPresenter;
    private DragCloneLayout drag_layout;
    private Activity mContext;
    /**
     * The fixed apps behind the drag icons; dragInCenter reads indexes 0 to 4, so
     * HomeModel.getHomeApps must supply at least five.
     */
    private List<AppBean> mHomeApps;
    private AlertDialog dialog;
    /**
     * The last app chosen, kept so the permission callback can retry startMult with the same app.
     */
    private AppBean currentApp;
    private BillingClient billingClient;
    /**
     * Starts empty and is replaced by the SKU query result once billing connects; until then
     * startMult receives the empty list.
     */
    private List<SkuDetails> mSkuDetails = new ArrayList<>();
    public static final int REQUEST_CODE = 1001;
    /**
     * Product id queried as an in-app item during billing setup.
     */
    public static final String SKU_ID = "jywclone001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        mContext = this.getActivity();

        // Registers this activity with CloneMessageManager as the target for messages that carry
        // an AppBean.
        CloneMessageManager.getInstace().setNotifyMessage(this);
        // The presenter is created before the views are looked up; mPresenter itself is assigned
        // only through setPresenter.
        new HomePresenterImpl(this).start();
        initView();
        // Billing setup comes last; billingClient must exist before onResume, which calls it.
        initGoogPay();


    }


    private void initGoogPay() {
        // The client must be built with its purchase listener before startConnection is called on
        // it.
        initBillingClient();
        boundService();
    }


    private void initBillingClient() {
        Log.i("Act_Hmoe", "init success=");
        //用于处理购买结果的回调函数；
        PurchasesUpdatedListener mListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                Log.i("Act_Hmoe", "onPurchasesUpdated all=");
                // Only an OK result with a non-null list is processed; purchases that are not yet
                // PURCHASED are skipped here.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            Log.i("Act_Hmoe", "purchase not completed=");
                            continue;
                        }
                        Log.i("Act_Hmoe", "purchase success1=");
                        // The paid state is set before the consume request is sent, whatever that
                        // request's outcome.
                        PayHelper.getInstance().getPurchase(true);
                        // Consuming the purchase lets the same in-app product be bought again.
                        handlePurchase(purchase);
                    }
                } else if (billingResult.getResponseCode() ==
                        BillingClient.BillingResponseCode.USER_CANCELED) {
                    // The user canceled the purchase flow.
                    Log.i("Act_Hmoe", "purchase fail, user canceled =");
                } else {
                    // Any other error code.
                    Log.i("Act_Hmoe", "purchase fail=");
                }


            }
        };
        //创建googlpaly 的初始化活动；
        billingClient = BillingClient.newBuilder(this).setListener(mListener).enablePendingPurchases().build();

    }

    //绑定服务回调函数
    private void boundService() {
        Log.i("Act_Hmoe", "boundService success=");
        // Connection is asynchronous; the results arrive in the callbacks below, after this method
        // has returned.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() ==
                        BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready; query the product details.
                    List<String> skuList1 = new ArrayList<>();
                    skuList1.add(SKU_ID);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // Queried as a one-time in-app product, not as a subscription.
                    params.setSkusList(skuList1).setType(BillingClient.SkuType.INAPP);
                    //查询商品回调函数
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // A non-OK result keeps the earlier list, which is empty on the first
                            // connection.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Log.i("Act_Hmoe", "query SkuDetails success=");
                                // Replaces the field reference; the next startMult receives
                                // whichever list the field holds at that moment.
                                mSkuDetails = skuDetailsList;
                            }
                        }
                    });
                } else {
                    // After a failed setup no query is made, and mSkuDetails keeps its previous
                    // value.
                    int m = billingResult.getResponseCode();
                }
            }

            // On a disconnect, boundService opens a new connection straight away, with no delay
            // and no retry limit.
            @Override
            public void onBillingServiceDisconnected() {
                // Reconnect to Google Play right away.
                boundService();
            }
        });
    }


    private void initView() {
        // Runs before the views are looked up; it only reads and writes preferences and builds the
        // guide.
        showGuide();
        drag_layout = (DragCloneLayout) findViewById(R.id.drag_layout);
        drag_layout.setDragCenterListener(this);
        rootView = (LinearLayout) findViewById(R.id.home_ll);
        // Loaded once here; dragInCenter reads it on each drop.
        mHomeApps = HomeModel.getHomeApps();
        findViewById(R.id.btn_more_apps).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.tv_contractme).setOnClickListener(this);
    }

    @Override
    public void dragInCenter(int appIcon) {
        //判断如果是快速点击 的话 则不响应
        if (UtilTool.isFastClick()) {
            return;
        }

        // Each icon maps to a fixed index in mHomeApps and logs its own analytics event. An id not
        // listed here leaves currentApp as it was, and that app is sent again below.
        switch (appIcon) {
            case R.id.img_drag_line:
                currentApp = mHomeApps.get(0);
                MobclickAgent.onEvent(this,"evtid_dragicon_line");
                break;
            case R.id.img_drag_whatsapp:
                currentApp = mHomeApps.get(1);
                MobclickAgent.onEvent(this,"evtid_dragicon_whatsapp");
                break;
            case R.id.img_drag_facebook:
                currentApp = mHomeApps.get(2);
                MobclickAgent.onEvent(this,"evtid_dragicon_facebook");
                break;
            case R.id.img_drag_twitter:
                currentApp = mHomeApps.get(3);
                MobclickAgent.onEvent(this,"evtid_dragicon_twitter");
                break;
            case R.id.img_drag_talk:
                currentApp = mHomeApps.get(4);
                MobclickAgent.onEvent(this,"evtid_dragicon_talk");
                break;
        }
        // Drops take the same path as an app delivered through ICloneMessage.
        sendMessage(currentApp);
    }

    @Override
    public void setPresenter(HomeContract.HomePresenter presenter) {
        // The only place mPresenter is assigned; every startMult and stopMult call depends on it
        // having been set.
        this.mPresenter = presenter;
    }

    @Override
    public void showDialogTipUserGoToAppSettting(final CallBackLisenter callBackLisenter) {
        String notice = getResources().getString(R.string.permissions_not_available);
        String needPermissionTip = getResources().getString(R.string.get_permission_tip);
        String setNow = getResources().getString(R.string.open_now);
        String cancel = getResources().getString(R.string.cancel);
        // Not cancelable, so only the two buttons close it; the positive button passes an empty
        // string to the callback.
        dialog = new AlertDialog.Builder(this)
                .setTitle(notice)
                .setMessage(needPermissionTip)
                .setPositiveButton(setNow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBackLisenter.onSuccess("");
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();

    }

    @Override
    public void showProgressDialog(Drawable drawable) {
        MultiProgressPoup.show(mContext, rootView);
        MultiProgressPoup.setPoup_multi_icon(drawable);
        MultiProgressPoup.startOutCircleAnim(mContext);
    }

    @Override
    public void setMakeProgress(int progress) {
        MultiProgressPoup.setPoup_progress(progress);
    }

    @Override
    public void hideMakeProgress() {
        // The animation is stopped before the popup is dismissed.
        MultiProgressPoup.stopOutCircleAnim();
        MultiProgressPoup.dismiss();
    }

    @Override
    public void showErrorDialog(String message) {
        // Built with empty text; the message is filled in after show.
        final ErrorTipDialog errorDidlog = new ErrorTipDialog(this.getActivity(), R.style.MyDialog, "");
        errorDidlog.show();
        errorDidlog.setContent(message);
        errorDidlog.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDidlog.dismiss();
            }
        });
    }

    @Override
    public void showChangeNameDialog(final CallBackLisenter callBackLisenter) {
        final PromptDialog didlog = new PromptDialog(this.getActivity(), R.style.MyDialog,
                this.getContext().getResources().getString(R.string.prompt_ed_title),
                null, "Cancel", "OK", 1);
        didlog.show();
        // right_rl passes the typed name to the callback and then closes the dialog; left_rl only
        // closes it.
        didlog.setPromoteListener(new PromptDialog.PromptDidlogListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.right_rl:
                        String insertName = didlog.getName();
                        callBackLisenter.onSuccess(insertName);
                        didlog.dismiss();
                        break;
                    case R.id.left_rl:
                        didlog.dismiss();
                        break;
                }
            }
        });
        didlog.show();
    }

    /* 首次运行时显示使用向导
     */
    @Override
    public void showGuide() {
        //获取SharedPreferences对象
        SharedPreferences guide = getSharedPreferences("guide", MODE_PRIVATE);
        //读取是否首次运行
        Boolean isFirstRun = guide.getBoolean("isFirstRun", true);
        SharedPreferences.Editor editor = guide.edit();
        //如果是第一次运行则记录下来并显示引导界面
        if (isFirstRun) {
            // The flag is committed before the guide view is created, so later launches read false
            // and skip the guide.
            editor.putBoolean("isFirstRun", false);
            editor.commit();
            new GuideView(this.getActivity());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 321 is handled here; other codes get only the superclass handling.
        if (requestCode == 321) {
            // Below API 23 there are no runtime permissions, so nothing is done.
            if (Build.VERSION.SDK_INT >= 23) {
                // 请求被中断时结果为空
                if (grantResults.length == 0) {
                    return;
                }
                // Only the first permission of the request is checked.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // If the permission is denied while a rationale can still be shown, the
                    // activity closes. After a denial with "don't ask again", it stays open and
                    // nothing happens.
                    if (shouldShowRequestPermissionRationale(permissions[0])) {
                        finish();
                    }
                } else {
                    // On a grant, cloning restarts with the app saved in currentApp.
                    mPresenter.startMult(currentApp, billingClient, mSkuDetails);
                    UtilTool.showToast(this, R.string.permission_success);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While a clone is running, back cancels it and closes its popup instead of leaving the
        // screen.
        if (MultiProgressPoup.isPoupShowing()) {
            mPresenter.stopMult();
            MultiProgressPoup.dismiss();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each button opens its own screen; more apps and contact me also log an analytics event.
        switch (v.getId()){
            case R.id.btn_more_apps:
                MobclickAgent.onEvent(getContext(), "evtid_btnclick_moreapps");
                UtilTool.startAct(getContext(), Act_Applist.class);
                break;
            case R.id.btn_setting:
                UtilTool.startAct(getContext(), Act_Setting.class);
                break;
            case R.id.tv_contractme:
                MobclickAgent.onEvent(getContext(), "evtid_btnclick_contactme");
                UtilTool.startAct(this, ContractMeActivity.class);
                break;
            default:
                break;
        }
    }


    @Override
    public void sendMessage(AppBean appBean) {
        // Stored so that a later permission grant can retry with the same app.
        currentApp = appBean;
        mPresenter.startMult(currentApp, billingClient, mSkuDetails);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the request code; the result itself is not acted on.
        MLog.e("FFF", "onActivityResult-requestCode-- >" + requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so the analytics SDK can time the session on
        // this screen.
        MobclickAgent.onResume(this);
        billingClient.queryPurchases(SKU_ID);


    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * Consumes a completed purchase by its token; the outcome arrives later in the listener.
     */
    public void handlePurchase(Purchase purchase) {
        Log.i("Act_Hmoe", "handlePurchase success=");
        //初始化用于消耗商品的实例；
        final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        //用于消耗商品的回调函数；
        ConsumeResponseListener mListener = new ConsumeResponseListener() {

            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                Log.i("Act_Hmoe", "onConsumeResponse start=");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i("Act_Hmoe", "Consume success=");
                    // Only success is reported to the user; a failed consume shows no message.
                    Toast.makeText(Act_Home.this, "Consume is success", Toast.LENGTH_SHORT).show();
                }
            }
        };

        billingClient.consumeAsync(consumeParams, mListener);
    }

}

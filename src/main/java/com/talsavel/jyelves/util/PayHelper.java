/*
 * Starts a Google Play Billing purchase for the first of the supplied SKUs, and later reports the
 * stored SKUs as paid through the listener given to pay. pay stores the listener and SKU list in a
 * lazily created shared instance, and getPurchase reads them back, so it depends on pay having run
 * first.
 */
package com.talsavel.jyelves.util;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.talsavel.jyelves.abs.IPayListener;

import java.util.List;

public class PayHelper {
    private static PayHelper mPayHelper;
    private List<SkuDetails> mSkuDetails;
    private IPayListener listener;

    public static PayHelper getInstance() {
        if (mPayHelper == null) mPayHelper = new PayHelper();
        return mPayHelper;
    }

    /**
     * Calls onPaySuccess once for each SKU stored by the latest pay call, and only when
     * hasSuccessOrder is true.
     */
    public void getPurchase(boolean hasSuccessOrder) {
        if (hasSuccessOrder){
            for (SkuDetails skuDetails : mSkuDetails){
                listener.onPaySuccess(skuDetails.getSku());
            }
        }
    }


    /**
     * payFunIndex is not used; the purchase always goes for index 0, and an empty list returns
     * before any billing flow starts.
     */
    public void pay(Activity activity,int payFunIndex,IPayListener payListener,BillingClient mBillingClient,List<SkuDetails> mSkuDetails) {
        listener = payListener;
        this.mSkuDetails = mSkuDetails;
        Log.i("Act_Hmoe", "pay start=");
        if (mSkuDetails.size() == 0) return;

        SkuDetails skuDetails = mSkuDetails.get(0);
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // The response code is read but discarded, so the log line below runs whatever the
        // outcome.
        mBillingClient.launchBillingFlow(activity, flowParams).getResponseCode();
        Log.i("Act_Hmoe", "purchase success2=");
    }
}

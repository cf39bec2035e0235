/*
 * Static progress popup shared across the app: a full-screen PopupWindow with an icon, a rotating
 * ring and a percentage text. show() builds or reuses the window through initPopWindow and places
 * it centered, offset by the status bar height. The setters and animation methods write to the
 * static views that initPopWindow looked up, so they need show() to have run at least once, and
 * they change whichever window was built last.
 */
package com.talsavel.jyelves.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talsavel.jyelves.R;

/**
 * 进度弹窗视图
 */
public class MultiProgressPoup {

    /**
     * One popup shared by all callers. Its views are inflated from the Activity passed in, and
     * again when another Activity shows it, which lets the earlier Activity go.
     */
    private static PopupWindow mPop;

    private static CircleImageView poup_multi_icon;

    private static ImageView poup_out_circle;

    private static TextView poup_progress;

    private static void initPopWindow(final Activity act) {

        // Rebuilds when there is no window yet or the existing one came from another Activity;
        // otherwise the same views are reused along with any icon or text already set.
        if (mPop == null || mPop.getContentView().getContext() != act) {
            LayoutInflater inflater = act.getLayoutInflater();
            View viewDialog = inflater.inflate(R.layout.layout_mutiprogress_dialog, null);
            mPop = new PopupWindow(viewDialog, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            poup_multi_icon = (CircleImageView) viewDialog.findViewById(R.id.poup_multi_icon);
            poup_out_circle = (ImageView) viewDialog.findViewById(R.id.poup_out_circle);
            poup_progress = (TextView) viewDialog.findViewById(R.id.poup_progress);
        }
        // A showing window is dismissed so that show() can place it again.
        if (mPop.isShowing()) {
            mPop.dismiss();
        }
    }

    private static void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Sets the whole Activity window's alpha, from 0 for fully transparent to 1 for opaque.
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 显示弹窗
     *
     */
    public static void show(Activity act, View view) {
        initPopWindow(act);
        // A y offset of the status bar height moves the centered popup down by that much; if the
        // lookup fails the offset is -1.
        int height = getStatusHeight(act);
        mPop.showAtLocation(view, Gravity.CENTER, 0, height);
    }

    public static int getStatusHeight(Context context) {

        int statusHeight = -1;
        try {
            // Reads the platform's internal dimension id for the status bar height by reflection,
            // then resolves it to pixels through the context's resources; any failure leaves -1.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }


    public static void dismiss() {
        // Does nothing before the first show().
        if (mPop != null) {
            mPop.dismiss();
        }
    }

    public static boolean isPoupShowing() {
        if (mPop != null) {
            return mPop.isShowing();
        }
        return false;
    }

    public static void setPoup_multi_icon(Drawable drawable) {
        poup_multi_icon.setImageDrawable(drawable);
    }

    public static void startOutCircleAnim(Activity activity) {
        // The linear interpolator keeps the rotation at constant speed, and clearing first
        // restarts it from the beginning if it was already running.
        Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.rotating);
        operatingAnim.setInterpolator(new LinearInterpolator());
        poup_out_circle.clearAnimation();
        poup_out_circle.startAnimation(operatingAnim);
    }

    public static void stopOutCircleAnim() {
        poup_out_circle.clearAnimation();
    }

    public static void setPoup_progress(int prg) {
        // Appends a percent sign to the number as given, so 42 shows as "42%"; the value is not
        // range-checked.
        poup_progress.setText(prg + "%");
    }
}

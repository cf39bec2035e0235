/*
 * Overlays a full-screen guide on an Activity's content area and steps through four images on tap.
 * The constructor builds the overlay at once by adding a dark LinearLayout, holding a
 * center-cropped ImageView, on top of the android.R.id.content FrameLayout. Each tap sends message
 * 0 to the handler, which shows the next image, or removes the overlay on a tap at the last image.
 */
package com.talsavel.jyelves.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talsavel.jyelves.R;

public class GuideView {

    private Activity mActivity;
    private FrameLayout frameLayout;
    private LinearLayout layout;
    private ImageView mImageView;
    /**
     * Position in mImageViewIds of the image on screen; it only ever increases.
     */
    private int index = 0;

    // 我们需要用到的全部的图片资源的集合
    private int[] mImageViewIds = new int[]{R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3,
            R.mipmap.guide_4};

    public GuideView(Activity mActivity) {
        this.mActivity = mActivity;
        setGuideView();
    }


    // DecorView是window最顶层的View容器，里面包含了titl和content，content的id总是content，我们要加载的布局就是添加到content里面
    public View getDecorView() {
        return mActivity.getWindow().getDecorView();
    }

    // getRootView获得的实际就是content(ViewGroup)这一层
    public View getRootView() {
        return mActivity.findViewById(android.R.id.content);
    }

    public void setGuideView() {

        View view = getRootView();
        // Without a content view nothing is added and the fields stay unset.
        if (view == null) {
            return;
        }

        // The cast relies on the content container being a FrameLayout; children added last draw
        // on top, so the overlay covers the Activity's own views.
        frameLayout = (FrameLayout) view;

        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout = new LinearLayout(mActivity);
        layout.setLayoutParams(mLayoutParams);
        layout.setBackgroundColor(mActivity.getResources().getColor(R.color.guide_dark));

        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImageView = new ImageView(mActivity);
        mImageView.setImageResource(mImageViewIds[index]);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setLayoutParams(mParams);// 设置ImageView大小为MATCH_PARENT
        // 设置图片的点击事件，切换到下一张图片
        mImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The click goes through the handler, which was bound to the Looper of the thread
                // that built this object, so GuideView must be created on a Looper thread such as
                // the main thread.
                handler.sendEmptyMessage(0);
            }
        });
        layout.addView(mImageView);
        frameLayout.addView(layout);
    }

    // 用于控制当前提示框显示的图片
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With four images, taps move index from 0 to 1, 2 and 3, and the fourth tap, made at
            // index 3, removes the overlay instead.
            if (msg.what == 0) {
                // 若没有显示完，则继续切换，若已经显示到了最后一张图片，则删除该提示框
                if (index < mImageViewIds.length - 1) {
                    index += 1;
                    mImageView.setImageResource(mImageViewIds[index]);
                } else {
                    frameLayout.removeView(layout);
                }
            }
        }
    };
}

/*
 * Compound view that inflates its own layout and links four DragImageView icons to a shared center
 * target. initView gives each icon the center view for its drop test, makes a click on the center
 * show an ErrorTipDialog, and makes a click on the talk icon open a store page.
 * setDragCenterListener hands one listener to all four icons and must be called before any drag
 * ends, since the icons call it on a drop.
 */
package com.talsavel.jyelves.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talsavel.jyelves.R;
import com.talsavel.jyelves.abs.IDragCenterListener;

public class DragCloneLayout extends RelativeLayout {

    private final Context mContext;

    private RelativeLayout img_drag_center;
    private DragImageView img_drag_twitter;
    private DragImageView img_drag_whatsapp;
    private DragImageView img_drag_facebook;
    private DragImageView img_drag_line;
    private ImageView img_drag_talk;

    public DragCloneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Passing this as root attaches the inflated children to this layout, so the returned view
        // is this layout and findViewById searches within it.
        View view = View.inflate(context, R.layout.layout_dragcloneview, this);
        initView(view);
    }

    private void initView(View view) {
        img_drag_center = (RelativeLayout) view.findViewById(R.id.img_drag_center);
        img_drag_line = (DragImageView) view.findViewById(R.id.img_drag_line);
        img_drag_facebook = (DragImageView) view.findViewById(R.id.img_drag_facebook);
        img_drag_whatsapp = (DragImageView) view.findViewById(R.id.img_drag_whatsapp);
        img_drag_twitter = (DragImageView) view.findViewById(R.id.img_drag_twitter);
        img_drag_talk = (ImageView) view.findViewById(R.id.img_drag_talk);

        // The icons read the center's bounds at each touch down, so this link must exist before
        // the first touch.
        img_drag_line.setCenter(img_drag_center);
        img_drag_facebook.setCenter(img_drag_center);
        img_drag_whatsapp.setCenter(img_drag_center);
        img_drag_twitter.setCenter(img_drag_center);

        img_drag_talk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRelax();
            }
        });

        img_drag_center.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mContext.getResources().getString(R.string.center_tv);
                final ErrorTipDialog dialog = new ErrorTipDialog(mContext, R.style.MyDialog, content);
                dialog.show();
                // setListener follows show() because the dialog looks up its button view in
                // onCreate, which show() runs; calling it earlier would hit a null field.
                dialog.setListener(view -> dialog.dismiss());
            }
        });

    }

    public void setDragCenterListener(IDragCenterListener listener) {
        img_drag_line.setDragCenterListener(listener);
        img_drag_facebook.setDragCenterListener(listener);
        img_drag_whatsapp.setDragCenterListener(listener);
        img_drag_twitter.setDragCenterListener(listener);
    }

    private void gotoRelax(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.talsavel.calm"));

        // resolveActivity checks that some activity can handle the view intent, so startActivity
        // is only called when a handler exists; otherwise the notify_install string is shown as a
        // short toast.
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(intent);
        } else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.talsavel.calm"));

            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(intent);
            } else {
                Toast.makeText(mContext, mContext.getText(R.string.notify_install), Toast.LENGTH_SHORT).show();
            }
        }

    }

}

/*
 * Dialog that shows one message with an icon and a single "Got it" button. The message comes from
 * the three-argument constructor and is applied in onCreate, when the views are first looked up.
 * setListener and setContent touch those views, so they work only after show() has created the
 * dialog.
 */
package com.talsavel.jyelves.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsavel.jyelves.R;

/**
 * 错误提示Dialog
 */
public class ErrorTipDialog extends Dialog {

    public interface ErrorTipDialogListener {
        void onClick(View v);
    }

    private Context _ctx;
    private String content;
    private TextView pay_prompt_tv;
    private RelativeLayout bottom_rl;

    public ErrorTipDialog(Context context) {
        super(context);
        _ctx = context;
    }

    public ErrorTipDialog(Context context, int theme) {
        super(context, theme);
        _ctx = context;
    }

    public ErrorTipDialog(Context context, int theme, String content) {
        super(context, theme);
        _ctx = context;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initview, whose findViewById calls search it.
        setContentView(R.layout.pay_prompt_dailog);
        initview();

    }

    private void initview() {
        // 提示内容
        pay_prompt_tv = (TextView) findViewById(R.id.pay_prompt_tv);
        // 小图标
        ImageView image = (ImageView) findViewById(R.id.pay_prompt_img);
        // 底部提示按钮
        TextView bottom_tv = (TextView) findViewById(R.id.bottom_tv);
        bottom_rl = (RelativeLayout) findViewById(R.id.bottom_rl);

        // content stays null when one of the shorter constructors was used.
        pay_prompt_tv.setText(content);
        bottom_tv.setText("Got it");
        bottom_rl.setBackgroundDrawable(_ctx.getResources().getDrawable(R.drawable.pay_red_selector));
        image.setBackgroundDrawable(_ctx.getResources().getDrawable(R.mipmap.pay_no));
    }

    public void setListener(View.OnClickListener listener){
        // The listener goes on the whole bottom area, not only its text, and does not dismiss the
        // dialog unless the listener does so.
        bottom_rl.setOnClickListener(listener);
    }

    public void setContent(String content) {
        pay_prompt_tv.setText(content);
    }
}

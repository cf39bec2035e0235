/*
 * A title bar that inflates its own layout into itself and lets the caller set the title text and
 * the back button's click handler.
 */
package com.talsavel.jyelves.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsavel.jyelves.R;

public class TitleBarView extends LinearLayout {

    private ImageView title_back;
    private TextView title_name;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the inflated children to this view, so the
        // findViewById calls in initview can find them.
        inflate(context, R.layout.titlebar,this);
        initview();
    }

    private void initview() {
        if (isInEditMode()) return;
        title_back = findViewById(R.id.title_back);
        title_name = findViewById(R.id.title_name);
    }

    /**
     * Relies on the children found in initview, so call it only after construction.
     */
    public void initTitleBar(String name,OnClickListener onClickListener){
        title_back.setOnClickListener(onClickListener);
        title_name.setText(name);
    }
}

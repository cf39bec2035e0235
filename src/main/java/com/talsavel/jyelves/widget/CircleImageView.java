package com.talsavel.jyelves.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round app icon in the making popup.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

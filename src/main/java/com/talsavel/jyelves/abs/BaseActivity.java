/*
 * Base screen that returns itself both as its Context and as its Activity, matching the two
 * accessors BaseView declares.
 */
package com.talsavel.jyelves.abs;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }
}

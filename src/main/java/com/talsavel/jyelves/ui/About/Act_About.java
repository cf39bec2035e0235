/*
 * About screen that shows the installed version name and opens the privacy policy page. onClick
 * also handles R.id.title_back, which finishes the screen.
 */
package com.talsavel.jyelves.ui.About;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talsavel.jyelves.R;
import com.talsavel.jyelves.abs.BaseActivity;
import com.talsavel.jyelves.ui.Home.AgentWebActivity;
import com.talsavel.jyelves.widget.TitleBarView;

public class Act_About extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title);
        titleBarView.initTitleBar("About", this);
        try {
            // versionName from the package info. If the lookup fails, the failure is only logged
            // and the version text keeps whatever the layout sets.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText("Version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        findViewById(R.id.rl_privacy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.rl_privacy:
                // Passes the privacy_policy string resource and the privacy_url value to
                // AgentWebActivity.
                AgentWebActivity.startAgentWebActivity(this, R.string.privacy_policy, getString(R.string.privacy_url));
                break;
        }
    }
}

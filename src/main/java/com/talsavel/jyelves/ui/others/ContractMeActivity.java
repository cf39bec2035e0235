/*
 * Contact screen with a button that opens an email app addressed to the contact_email resource.
 * onClick also handles R.id.title_back, which finishes the screen.
 */
package com.talsavel.jyelves.ui.others;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.talsavel.jyelves.R;
import com.talsavel.jyelves.abs.BaseActivity;
import com.talsavel.jyelves.widget.TitleBarView;

public class ContractMeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contract);
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title);
        titleBarView.initTitleBar("Contact me", this);
        findViewById(R.id.btn_send_mail).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.btn_send_mail:
                // ACTION_SENDTO with a mailto: URI limits the choice to apps that handle email.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_email)));
                // The chooser lists every app that can handle the mail intent, titled with the
                // send_mail string.
                startActivity(Intent.createChooser(intent, getString(R.string.send_mail)));
                break;
        }
    }
}

/*
 * Shows a list of installed apps so the user can pick one to clone. onCreate builds a RecyclerView
 * whose adapter starts on an empty list. A background thread then loads the apps while a progress
 * dialog covers the screen, and a Handler hands the result back to the main thread. Tapping an
 * item's clone control calls onCone here, which forwards the chosen AppBean through the
 * CloneMessageManager singleton and closes the screen.
 */
package com.talsavel.jyelves.ui.AppList;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsavel.jyelves.R;
import com.talsavel.jyelves.abs.BaseActivity;
import com.talsavel.jyelves.abs.CloneMessageManager;
import com.talsavel.jyelves.bean.AppBean;
import com.talsavel.jyelves.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class Act_Applist extends BaseActivity implements View.OnClickListener, AppsAdapter.OnConeListener {

    private AppsAdapter mAdapter;
    private List<AppBean> list = new ArrayList<>();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_applist);
        // initView must run before initData, because the loader's posted callback writes into
        // mAdapter.
        initView();
        initData();
    }

    private void initView() {
        TitleBarView titleBarView= (TitleBarView) findViewById(R.id.title);
        titleBarView.initTitleBar("Select The App",this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        /**创建并设置Adapter*/
        mAdapter = new AppsAdapter(getContext(), list);
        mAdapter.setConeListener(this);
        recyclerView.setAdapter(mAdapter);
    }

    private void initData() {
        // The dialog stays up until the posted runnable dismisses it once loading is done.
        progressDialog = ProgressDialog.show(getContext(), "", "Please wait...");
        list.clear();
       // Created on the main thread during onCreate, so its posts run where the adapter and dialog
       // may be touched.
       final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                 // Package scanning does blocking I/O, so it runs off the main thread.
                 list = AppsContract.getInstalledApps(getContext());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setData(list);
                        progressDialog.dismiss();
                    }
                });
            }
        });
        thread.start();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                // Called after finish so the closing screen uses the slide transition instead of
                // the default one.
                this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                break;
        }
    }

    @Override
    public void onCone(int position) {
        AppBean app = mAdapter.getApp(position);
        // The position comes from the adapter's view holder, so it indexes the adapter's current
        // list.
        CloneMessageManager.getInstace().sendNotifyMessage(app);
        finish();
    }
}

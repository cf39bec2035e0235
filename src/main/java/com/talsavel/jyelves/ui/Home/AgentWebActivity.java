/*
 * Hosts a web page in an AgentWeb view under a title bar. startAgentWebActivity packs a
 * string-resource title id and a URL into Intent extras, which onCreate and getUrl read back.
 * onCreate builds the AgentWeb inside the container layout and starts loading at once, and the
 * chrome client then replaces the title with each page title the content reports. Back presses
 * from the back icon and from hardware keys go to web history first. The activity finishes only
 * when no earlier page is left, and pause, resume and destroy are forwarded to the AgentWeb
 * lifecycle.
 */
package com.talsavel.jyelves.ui.Home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talsavel.jyelves.R;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

public class AgentWebActivity extends AppCompatActivity {
    private LinearLayout mLinearLayout;
    protected AgentWeb mAgentWeb;
    private AlertDialog mAlertDialog;
    private TextView mTitleTextView;

    /**
     * The title travels as a string resource id, not as text, because onCreate passes it to
     * setText(int); it must therefore name a real string resource.
     */
    public static void startAgentWebActivity(Context mContext, int titleid, String url){
        Intent intent = new Intent(mContext, AgentWebActivity.class);
        intent.putExtra("titleRedId", titleid);
        intent.putExtra("h5Url", url);
        mContext.startActivity(intent);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_web);
        mLinearLayout = (LinearLayout) this.findViewById(R.id.container);
        mTitleTextView = (TextView) findViewById(R.id.tv_title);

        // A missing extra gives 0, which setText(int) cannot resolve as a resource, so launches
        // should go through startAgentWebActivity.
        mTitleTextView.setText(getIntent().getIntExtra("titleRedId", 0));

        // The back icon uses the same step-back-then-close logic as onBack.
        findViewById(R.id.iv_back).setOnClickListener((v) -> onBack());

        // startTime only feeds the timing log below. It measures building the AgentWeb and issuing
        // the first load, not how long the page takes to finish loading.
        long startTime = System.currentTimeMillis();
        // mWebChromeClient and mWebViewClient are field initializers, so they already exist when
        // onCreate runs and can be passed in here. go() begins loading getUrl() straight away.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                .useDefaultIndicator()// 使用默认进度条
                .setWebChromeClient(mWebChromeClient) //WebChromeClient
                .setWebViewClient(mWebViewClient) //WebViewClient
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)// 设置错误页面
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) //严格模式
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()//创建AgentWeb
                .ready().go(getUrl());//开始加载
        //init the FontSize of the webview
        mAgentWeb.getAgentWebSettings().getWebSettings().setDefaultFixedFontSize(14);
        Log.i("Info", "init used time:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Reads back the URL written by startAgentWebActivity; it is null when the activity was
     * started without that extra.
     */
    public String getUrl() {
        return getIntent().getStringExtra("h5Url");
    }

    /**
     * Leaves URL loading decisions to the default behaviour and only logs when a page starts.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("Info", "BaseWebActivity onPageStarted");
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (mTitleTextView != null) {
                mTitleTextView.setText(title);
            }
        }
    };


    /**
     * Returns true when AgentWeb consumed the press by going back one page in history. Otherwise
     * it finishes the activity and returns false.
     */
    public boolean onBack() {
        if (!mAgentWeb.back()) {
            finish();
            return false;
        }
        return true;
    }

    /**
     * Builds the close-confirmation dialog once and reuses it on later calls. The negative button
     * only dismisses it; the positive button dismisses it and finishes the activity.
     */
    private void showDialog() {
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(this)
                    .setMessage("您确定要关闭该页面吗?")
                    .setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mAlertDialog != null)
                                mAlertDialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mAlertDialog != null)
                                mAlertDialog.dismiss();
                            finish();
                        }
                    }).create();

        }
        mAlertDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //优先交给AgentWeb 处理
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        // The web view is paused before the activity's own pause runs.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();

    }


    @Override
    protected void onResume() {
        // The web view is resumed before the activity's own resume runs.
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is only logged before being passed to the default handling.
        Log.i("Info", "onResult:" + requestCode + " onResult:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Web lifecycle teardown runs after the activity's super.onDestroy.
        mAgentWeb.getWebLifeCycle().onDestroy();
    }

}

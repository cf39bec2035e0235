/*
 * Stand-in for the AgentWeb library (com.just.agentweb), which no registry here serves: just the
 * members that AgentWebActivity calls, on android.webkit.WebView.
 */
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AgentWeb {

    public enum SecurityType {DEFAULT_CHECK, STRICT_CHECK}

    private final Activity mActivity;
    private final FrameLayout mFrame;
    private final WebView mWebView;
    private int mErrorLayout;
    private View mErrorView;

    private AgentWeb(Activity activity) {
        mActivity = activity;
        mFrame = new FrameLayout(activity);
        mWebView = new WebView(activity);
        mFrame.addView(mWebView, new FrameLayout.LayoutParams(-1, -1));
    }

    public static Builder with(Activity activity) {
        return new Builder(new AgentWeb(activity));
    }

    public static class Builder {
        private final AgentWeb mAgentWeb;

        Builder(AgentWeb agentWeb) {
            mAgentWeb = agentWeb;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            parent.addView(mAgentWeb.mFrame, params);
            return this;
        }

        public Builder useDefaultIndicator() {
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient client) {
            mAgentWeb.mWebView.setWebChromeClient(client);
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            client.mAgentWeb = mAgentWeb;
            mAgentWeb.mWebView.setWebViewClient(client);
            return this;
        }

        public Builder setMainFrameErrorView(int layoutRes, int clickViewId) {
            mAgentWeb.mErrorLayout = layoutRes;
            return this;
        }

        public Builder setSecurityType(SecurityType type) {
            return this;
        }

        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        public Builder interceptUnkownUrl() {
            return this;
        }

        public Builder createAgentWeb() {
            return this;
        }

        public Builder ready() {
            return this;
        }

        public AgentWeb go(String url) {
            mAgentWeb.mWebView.loadUrl(url);
            return mAgentWeb;
        }
    }

    /** Shows the error layout in place of the page. */
    void showMainFrameError() {
        if (mErrorLayout == 0 || mErrorView != null) return;
        mErrorView = LayoutInflater.from(mActivity).inflate(mErrorLayout, mFrame, false);
        mFrame.addView(mErrorView);
    }

    public AgentWeb getAgentWebSettings() {
        return this;
    }

    public WebSettings getWebSettings() {
        return mWebView.getSettings();
    }

    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    public AgentWeb getWebLifeCycle() {
        return this;
    }

    public void onPause() {
        mWebView.onPause();
    }

    public void onResume() {
        mWebView.onResume();
    }

    public void onDestroy() {
        mWebView.destroy();
    }
}

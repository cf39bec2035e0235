/*
 * Stand-in for AgentWeb's WebViewClient: android.webkit's, which also shows the stand-in
 * AgentWeb's error layout when the main frame fails.
 */
package com.just.agentweb;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    AgentWeb mAgentWeb;

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame() && mAgentWeb != null) {
            mAgentWeb.showMainFrameError();
        }
    }
}

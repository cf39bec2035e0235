/*
 * Stand-in for AgentWeb's WebChromeClient: android.webkit's, as the stand-in AgentWeb uses it.
 */
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}

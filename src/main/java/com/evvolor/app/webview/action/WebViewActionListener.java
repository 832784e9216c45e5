package com.evvolor.app.webview.action;

/** Gives WebActivity the action to broadcast when its page navigates. */
public interface WebViewActionListener {
    WebViewAction getAction();
}

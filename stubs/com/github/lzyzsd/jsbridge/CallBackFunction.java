/*
 * Stand-in for the JS bridge com.github.lzyzsd.jsbridge (CallBackFunction): receives one answer,
 * either the app's answer to a page's call or the page's answer to BridgeWebView.callHandler.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}

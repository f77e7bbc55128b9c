/*
 * Stand-in for the JS bridge com.github.lzyzsd.jsbridge (BridgeHandler): what the app registers
 * on BridgeWebView under a name; the page calls it with its data and a function that answers it.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}

/*
 * Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served by Maven Central): only the members
 * this app uses. The page gets window.WebViewJavascriptBridge with callHandler(name, data,
 * callback) and registerHandler(name, handler), carried over a JavaScript interface.
 */
package com.github.lzyzsd.jsbridge;

/** Handles a call from the page. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}

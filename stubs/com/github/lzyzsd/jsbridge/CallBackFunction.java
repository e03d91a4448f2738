/*
 * Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served by Maven Central): only the members
 * this app uses. The page gets window.WebViewJavascriptBridge with callHandler(name, data,
 * callback) and registerHandler(name, handler), carried over a JavaScript interface.
 */
package com.github.lzyzsd.jsbridge;

/** Answers a call: the data goes back to the other side's callback. */
public interface CallBackFunction {
    void onCallBack(String data);
}

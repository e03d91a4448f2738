/*
 * Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served by Maven Central): only the members
 * this app uses. The page gets window.WebViewJavascriptBridge with callHandler(name, data,
 * callback) and registerHandler(name, handler), carried over a JavaScript interface.
 */
package com.github.lzyzsd.jsbridge;

/** Answers calls that name no registered handler. */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}

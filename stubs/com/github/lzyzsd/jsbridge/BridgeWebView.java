/*
 * Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served by Maven Central): only the members
 * this app uses. The page gets window.WebViewJavascriptBridge with callHandler(name, data,
 * callback) and registerHandler(name, handler), carried over a JavaScript interface.
 */
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A WebView whose page and app call named handlers of each other, with answers by callback. */
@SuppressLint("SetJavaScriptEnabled")
public class BridgeWebView extends WebView {

    /**
     * This script has no init(...) like the library's, so a page that calls bridge.init fails. A
     * Java send(...), which uses the empty name, reaches the page only if it registered a handler
     * under ''.
     */
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var cbs={},hs={},n=0;"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='cb_'+(++n);cbs[id]=cb;}"
            + "BridgeAndroid.call(name||'',data==null?'':String(data),id);},"
            + "send:function(data,cb){this.callHandler('',data,cb);},"
            + "registerHandler:function(name,h){hs[name]=h;},"
            + "_response:function(id,data){var cb=cbs[id];if(cb){delete cbs[id];cb(data);}},"
            + "_call:function(name,data,id){var h=hs[name];if(h){h(data,function(r){"
            + "BridgeAndroid.respond(id,r==null?'':String(r));});}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final List<String> startupMessages = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new AndroidSide(), "BridgeAndroid");
        setWebViewClient(new BridgeWebViewClient());
    }

    /** Calls of the page with no matching registered handler go to this one. */
    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /** Calls the page's handler; its answer goes to the callback. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String id = "";
        if (callBack != null) {
            id = "java_cb_" + (++uniqueId);
            responseCallbacks.put(id, callBack);
        }
        // The call runs in the page at once. Before onPageFinished has injected the bridge script,
        // WebViewJavascriptBridge is undefined and the call is lost, while the library queues such
        // calls as startup messages and sends them once the page has loaded.
        evaluate("WebViewJavascriptBridge._call(" + JSONObject.quote(handlerName) + ","
                + JSONObject.quote(data == null ? "" : data) + "," + JSONObject.quote(id) + ")");
    }

    public void send(String data) {
        callHandler("", data, null);
    }

    public void send(String data, CallBackFunction callBack) {
        callHandler("", data, callBack);
    }

    /** Loads the url; a "javascript:fn(...)" url's result comes back to the callback of fn. */
    public void loadUrl(String url, CallBackFunction returnCallback) {
        loadUrl(url);
        responseCallbacks.put(parseFunctionName(url), returnCallback);
    }

    /** The messages the page sent before the bridge was ready (none are held back here). */
    public List<String> getStartupMessage() {
        return startupMessages;
    }

    private static String parseFunctionName(String url) {
        return url.replace("javascript:WebViewJavascriptBridge.", "").replaceAll("\\(.*\\);?", "");
    }

    private void evaluate(final String script) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    /** Injects the bridge into every page when it has loaded. */
    public class BridgeWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.evaluateJavascript(BRIDGE_JS, null);
        }
    }

    private class AndroidSide {
        @JavascriptInterface
        public void call(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = messageHandlers.get(handlerName);
                    if (handler == null) {
                        handler = defaultHandler;
                    }
                    CallBackFunction function = new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            if (callbackId.length() > 0) {
                                evaluate("WebViewJavascriptBridge._response(" + JSONObject.quote(callbackId) + ","
                                        + JSONObject.quote(answer == null ? "" : answer) + ")");
                            }
                        }
                    };
                    if (handler != null) {
                        handler.handler(data, function);
                    }
                }
            });
        }

        @JavascriptInterface
        public void respond(final String callbackId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CallBackFunction callBack = responseCallbacks.remove(callbackId);
                    if (callBack != null) {
                        callBack.onCallBack(data);
                    }
                }
            });
        }
    }
}

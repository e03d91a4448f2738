package com.microsoft.live;

import org.json.JSONObject;

/** Stand-in for the Live SDK (sign-in and OneDrive files): a finished drive call and its JSON result. */
public class LiveOperation {
    private final String method;
    private final String path;
    private final JSONObject result;
    private final Object userState;

    LiveOperation(String method, String path, JSONObject result, Object userState) {
        this.method = method;
        this.path = path;
        this.result = result;
        this.userState = userState;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public JSONObject getResult() {
        return result;
    }

    public String getRawResult() {
        return result == null ? null : result.toString();
    }

    public Object getUserState() {
        return userState;
    }
}

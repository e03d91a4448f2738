/*
 * Values are untyped Objects, so callers must check or cast each one; the map is null until
 * setData runs.
 */
package evratix.android.mvp.bean;

import java.util.Map;

/**
 * Settings the service hands the app as name/value pairs (e.g. "xiaoice_oral_url").
 */
public class CommonDataResult {
    private Map<String, Object> data;

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}

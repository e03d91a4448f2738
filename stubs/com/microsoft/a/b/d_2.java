package com.microsoft.a.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for the maker's analytics SDK event tracker (not served): a() is the tracker once
 * a_2 has set the SDK up, null before; a(name, params) keeps the event here instead of uploading it.
 */
public class d_2 {
    static d_2 instance;
    public final List<Map<String, String>> events = new ArrayList<Map<String, String>>();

    public static d_2 a() {
        return instance;
    }

    public void a(String name, Map<String, String> params) {
        Map<String, String> event = new HashMap<String, String>(params);
        event.put("name", name);
        events.add(event);
    }
}

package com.microsoft.e;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the maker's Android logging library, under the short (obfuscated) name that
 * telemetry.snapshot.ClientTelemetrySnapshot extends: a logged event carrying data of type T, with
 * its name (c) and its fields (b); a_ writes the event as a JSON object to the writer and returns it.
 */
public abstract class b_2<T> {
    protected final Map<String, String> b = new LinkedHashMap<String, String>();
    protected String c;

    protected abstract void b();

    protected String a_(Writer writer) throws IOException {
        StringBuilder json = new StringBuilder("{\"name\":").append(quote(c));
        for (Map.Entry<String, String> e : b.entrySet()) {
            json.append(',').append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        }
        String s = json.append('}').toString();
        writer.write(s);
        return s;
    }

    private static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

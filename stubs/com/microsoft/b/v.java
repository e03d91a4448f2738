package com.microsoft.b;

import java.util.ArrayList;

/**
 * Stand-in for the maker's Bond serialization runtime, under the short (obfuscated) names that the
 * telemetry event classes (app.telemetry.events) call: a struct definition (metadata, base, fields).
 */
public class v {
    private k metadata = new k();
    private x base;
    private final ArrayList<i> fields = new ArrayList<i>();

    public void a(k metadata) {
        this.metadata = metadata;
    }

    public k b() {
        return metadata;
    }

    public void a(x base) {
        this.base = base;
    }

    public ArrayList<i> d() {
        return fields;
    }
}

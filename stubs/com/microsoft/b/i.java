package com.microsoft.b;

/**
 * Stand-in for the maker's Bond serialization runtime, under the short (obfuscated) names that the
 * telemetry event classes (app.telemetry.events) call: a field definition (id, metadata, type).
 */
public class i {
    private short id;
    private k metadata = new k();
    private x type = new x();

    public void a(short id) {
        this.id = id;
    }

    public short c() {
        return id;
    }

    public void a(k metadata) {
        this.metadata = metadata;
    }

    public void a(x type) {
        this.type = type;
    }

    public x d() {
        return type;
    }
}

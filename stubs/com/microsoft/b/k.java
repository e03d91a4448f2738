package com.microsoft.b;

/**
 * Stand-in for the maker's Bond serialization runtime, under the short (obfuscated) names that the
 * telemetry event classes (app.telemetry.events) call: the metadata of a struct or field (name, qualified name, default value).
 */
public class k {
    private String name = "";
    private String qualifiedName = "";
    private final z defaultValue = new z();

    public void a(String name) {
        this.name = name;
    }

    public void b(String qualifiedName) {
        this.qualifiedName = qualifiedName;
    }

    public z f() {
        return defaultValue;
    }
}

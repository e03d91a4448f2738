package com.microsoft.b;

/**
 * Stand-in for the maker's Bond serialization runtime, under the short (obfuscated) names that the
 * telemetry event classes (app.telemetry.events) call: a default value of a field.
 */
public class z {
    private long uintValue;
    private String stringValue = "";

    public void a(long value) {
        uintValue = value;
    }

    public long b() {
        return uintValue;
    }

    public String e() {
        return stringValue;
    }
}

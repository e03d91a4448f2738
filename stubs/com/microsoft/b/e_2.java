package com.microsoft.b;

/**
 * Stand-in for the maker's Bond serialization runtime, under the short (obfuscated) names that the
 * telemetry event classes (app.telemetry.events) call: a struct whose fields can be read and set by their definitions.
 */
public interface e_2 {
    Object a(i field);

    void a(i field, Object value);

    t l();
}

package com.microsoft.e;

/**
 * Stand-in for the maker's Android logging library, under the short (obfuscated) name that
 * telemetry.snapshot.ClientTelemetrySnapshot implements: an event that fills in its own fields.
 */
public interface h {
    void a();
}

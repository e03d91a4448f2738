package com.microsoft.b;

/**
 * Stand-in for the maker's Bond serialization runtime, under the short (obfuscated) names that the
 * telemetry event classes (app.telemetry.events) call: the capabilities a protocol may have.
 */
public enum n {
    TAGGED, CAN_OMIT_FIELDS
}

package com.microsoft.b;

/**
 * Stand-in for the maker's Bond serialization runtime, under the short (obfuscated) names that the
 * telemetry event classes (app.telemetry.events) call: the Bond data types.
 */
public enum b_2 {
    BT_STOP, BT_STOP_BASE, BT_UINT64, BT_STRING, BT_STRUCT, BT_MAP
}

package com.microsoft.b;

/**
 * Stand-in for the maker's Bond serialization runtime, under the short (obfuscated) names that the
 * telemetry event classes (app.telemetry.events) call: the Bond data types.
 */
public enum b_2 {
    BT_STOP, BT_STOP_BASE, BT_BOOL, BT_UINT8, BT_UINT16, BT_UINT32, BT_UINT64, BT_FLOAT, BT_DOUBLE,
    BT_STRING, BT_STRUCT, BT_LIST, BT_SET, BT_MAP, BT_INT8, BT_INT16, BT_INT32, BT_INT64, BT_WSTRING
}

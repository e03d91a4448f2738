package com.microsoft.b.a;

import java.io.IOException;

import com.microsoft.b.b_2;
import com.microsoft.b.o;

/**
 * Stand-in for the maker's Bond serialization runtime, under the short (obfuscated) names that the
 * telemetry event classes (app.telemetry.events) call: the read helpers (typed reads, type checks, skipping the rest of a struct).
 */
public final class i {
    private i() {
    }

    /** Skips the fields left in the current struct, up to its end. */
    public static void a(o reader) throws IOException {
        while (true) {
            o.a_2 header = reader.a();
            if (header.b == b_2.BT_STOP || header.b == b_2.BT_STOP_BASE) {
                break;
            }
            reader.a(header.b);
            reader.w();
        }
        reader.v();
    }

    /** Checks that the type read is the type expected. */
    public static void b(b_2 actual, b_2 expected) throws IOException {
        if (actual != expected) {
            throw new IOException("type " + actual + " where " + expected + " was expected");
        }
    }

    public static String b(o reader, b_2 type) throws IOException {
        b(type, b_2.BT_STRING);
        return reader.f();
    }

    public static long i(o reader, b_2 type) throws IOException {
        b(type, b_2.BT_UINT64);
        return reader.m();
    }
}

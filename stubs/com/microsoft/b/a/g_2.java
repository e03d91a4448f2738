package com.microsoft.b.a;

import java.io.IOException;
import java.io.InputStream;

import com.microsoft.b.d_2;
import com.microsoft.b.r;
import com.microsoft.b.t;

/**
 * Stand-in for the maker's Bond serialization runtime, under the short (obfuscated) names that the
 * telemetry event classes (app.telemetry.events) call: marshaling of a struct. Writing goes through the writer it is
 * given; no marshaled protocol can be read here, so reading a stream fails with an IOException.
 */
public final class g_2 {
    private g_2() {
    }

    public static void a(d_2 struct, r writer) throws IOException {
        struct.b(writer);
    }

    public static void a(InputStream input, d_2 struct) throws IOException {
        throw new IOException("no marshaled Bond protocol can be read by this stand-in");
    }

    public static void a(InputStream input, t schema, d_2 struct) throws IOException {
        throw new IOException("no marshaled Bond protocol can be read by this stand-in");
    }
}

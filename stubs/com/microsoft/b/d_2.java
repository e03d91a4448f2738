package com.microsoft.b;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the maker's Bond serialization runtime, under the short (obfuscated) names that the
 * telemetry event classes (app.telemetry.events) call: a serializable Bond struct.
 */
public interface d_2 extends Cloneable {
    /** Resets every field to its default. */
    void n();

    void a(InputStream input) throws IOException;

    void a(InputStream input, e_2 schema) throws IOException;

    void a(o reader) throws IOException;

    void a(o reader, e_2 schema) throws IOException;

    void a(r writer) throws IOException;

    void b(r writer) throws IOException;

    /** Memberwise comparison. */
    boolean a(Object other);

    d_2 a(v struct);

    e_2 a();
}

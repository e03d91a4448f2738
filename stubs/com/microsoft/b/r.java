package com.microsoft.b;

import java.io.IOException;

/**
 * Stand-in for the maker's Bond serialization runtime, under the short (obfuscated) names that the
 * telemetry event classes (app.telemetry.events) call: a protocol writer.
 */
public abstract class r {
    public abstract boolean a(n capability);

    public abstract r d();

    public abstract void e() throws IOException;

    public abstract void f() throws IOException;

    public abstract void a(k metadata, boolean isBase) throws IOException;

    public abstract void a(boolean isBase) throws IOException;

    public abstract void a(b_2 type, int id, k metadata) throws IOException;

    public abstract void b(b_2 type, int id, k metadata) throws IOException;

    public abstract void g() throws IOException;

    public abstract void a(int size, b_2 keyType, b_2 valueType) throws IOException;

    public abstract void b() throws IOException;

    public abstract void a(String value) throws IOException;

    public abstract void a(long value) throws IOException;
}

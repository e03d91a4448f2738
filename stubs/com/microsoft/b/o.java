package com.microsoft.b;

import java.io.IOException;

/**
 * Stand-in for the maker's Bond serialization runtime, under the short (obfuscated) names that the
 * telemetry event classes (app.telemetry.events) call: a protocol reader.
 */
public abstract class o {
    /** A field header: its id and type. */
    public static class a_2 {
        public int a;
        public b_2 b;
    }


    /** A map header: its size, key type and value type. */
    public static class c_2 {
        public int a;
        public b_2 b;
        public b_2 c;
    }

    public abstract boolean a(n capability);

    public abstract void t() throws IOException;

    public abstract void u() throws IOException;

    public abstract void a(boolean isBase) throws IOException;

    public abstract void v() throws IOException;

    public abstract boolean x() throws IOException;

    public abstract a_2 a() throws IOException;

    public abstract void w() throws IOException;

    public abstract void a(b_2 type) throws IOException;

    public abstract c_2 c() throws IOException;

    public abstract void d() throws IOException;

    public abstract String f() throws IOException;

    public abstract long m() throws IOException;
}

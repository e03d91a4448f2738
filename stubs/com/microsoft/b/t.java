package com.microsoft.b;

import java.util.ArrayList;

/**
 * Stand-in for the maker's Bond serialization runtime, under the short (obfuscated) names that the
 * telemetry event classes (app.telemetry.events) call: a schema (its structs and the root type).
 */
public class t implements e_2 {
    private final ArrayList<v> structs = new ArrayList<v>();
    private x root = new x();

    public ArrayList<v> b() {
        return structs;
    }

    public void a(x root) {
        this.root = root;
    }

    @Override
    public Object a(i field) {
        return null;
    }

    @Override
    public void a(i field, Object value) {
    }

    @Override
    public t l() {
        return this;
    }
}

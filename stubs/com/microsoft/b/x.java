package com.microsoft.b;

/**
 * Stand-in for the maker's Bond serialization runtime, under the short (obfuscated) names that the
 * telemetry event classes (app.telemetry.events) call: a type definition.
 */
public class x {
    private b_2 id = b_2.BT_STRUCT;
    private short structDef;
    private x element;
    private x key;

    public void a(b_2 id) {
        this.id = id;
    }

    public void a(short structDef) {
        this.structDef = structDef;
    }

    public void a(x element) {
        this.element = element;
    }

    public x d() {
        return element;
    }

    public void b(x key) {
        this.key = key;
    }

    public x e() {
        return key;
    }
}

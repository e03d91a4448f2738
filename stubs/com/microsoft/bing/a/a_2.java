/*
 * Stand-in for the maker's speech recognition client (com.microsoft.bing.a): a recognition result
 * (see b_2).
 */
package com.microsoft.bing.a;

public class a_2 {
    private final boolean success;
    private final String text;

    public a_2(boolean success, String text) {
        this.success = success;
        this.text = text;
    }

    /** Whether recognition succeeded. */
    public boolean f() {
        return success;
    }

    /** The recognised text. */
    public String d() {
        return text;
    }
}

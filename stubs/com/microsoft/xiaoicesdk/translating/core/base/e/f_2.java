/*
 * Stand-in for the maker's speech translation SDK (xiaoicesdk translating): a speech recogniser's
 * error, as its error listener (e.a.a_2.b_2) receives it.
 */
package com.microsoft.xiaoicesdk.translating.core.base.e;

public class f_2 {
    /** The kind of error. */
    public enum a_2 {
        /** The microphone could not be opened (no record permission, or no microphone). */
        NO_PERMISSION,
        /** The recording could not be read or written. */
        RECORD_ERROR
    }

    private final a_2 type;
    private final String message;

    public f_2(a_2 type, String message) {
        this.type = type;
        this.message = message;
    }

    /** The kind of error. */
    public a_2 a() {
        return type;
    }

    @Override
    public String toString() {
        return type + ": " + message;
    }
}

/*
 * Stand-in for the Computer Vision client library: its service exception (short name).
 */
package com.microsoft.projectoxford.vision.a;

public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}

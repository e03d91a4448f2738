/*
 * Stand-in for the maker's speech SDK (com.microsoft.bing.mobile.portable): the encoder's error.
 */
package com.microsoft.bing.mobile.portable;

public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}

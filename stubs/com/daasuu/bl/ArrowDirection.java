/*
 * Stand-in for BubbleLayout (com.daasuu, not served by Maven Central): only the members this app
 * uses, with the library's behaviour.
 */
package com.daasuu.bl;

/** The side of the bubble that the arrow points out of. */
public enum ArrowDirection {
    LEFT, RIGHT, TOP, BOTTOM
}

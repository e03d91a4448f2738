/*
 * Stand-in for Matisse (com.zhihu.matisse, not served by Maven Central): only the members this app
 * uses. The picture is chosen with the system picker instead of the library's own screen.
 */
package com.zhihu.matisse.engine;

/** Loads the pictures shown while picking (the system picker shows its own). */
public interface ImageEngine {
}

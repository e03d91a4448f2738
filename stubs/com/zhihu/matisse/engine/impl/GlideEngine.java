/*
 * Stand-in for Matisse (com.zhihu.matisse, not served by Maven Central): only the members this app
 * uses. The picture is chosen with the system picker instead of the library's own screen.
 */
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

/** The Glide image engine. */
public class GlideEngine implements ImageEngine {
}

/*
 * Stand-in for the maker's speech translation SDK (xiaoicesdk translating): hears a translation
 * client's (base.a.c_2) answer, on the main thread: the JSON answer, or the failure.
 */
package com.microsoft.xiaoicesdk.translating.core.base.b;

public interface a_2 {
    void a(String result);

    void a(Throwable t);
}

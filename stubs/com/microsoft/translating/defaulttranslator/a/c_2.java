/*
 * Stand-in for the maker's speech translation SDK (xiaoicesdk translating, default translator UI):
 * hears the steps of a speech translation in XISpeechTranslatorLayout, on the main thread.
 */
package com.microsoft.translating.defaulttranslator.a;

public interface c_2 {
    /** A recording starts. */
    void a();

    /** The recording ended; it is being recognised. */
    void b();

    /** The recognised text is shown; it is being translated. */
    void c();

    /** The recording was cancelled. */
    void d();

    /** The translation is shown. */
    void a(String translation);

    /** Recognition or translation failed. */
    void a(Throwable throwable);
}

/*
 * Stand-in for the maker's speech translation SDK (xiaoicesdk translating): a text translation
 * client. a(listener) sets who hears the answers, a(source) and b(target) the languages, a(text)
 * translates the text; the answer is a JSON object whose "text" holds the translation.
 */
package com.microsoft.xiaoicesdk.translating.core.base.a;

import com.microsoft.xiaoicesdk.translating.core.base.b.a_2;

public interface c_2 {
    void a(a_2 listener);

    void a(XITranslateLanguage source);

    void b(XITranslateLanguage target);

    void a(String text);
}

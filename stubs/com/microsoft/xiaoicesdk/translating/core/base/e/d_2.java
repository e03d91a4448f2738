/*
 * Stand-in for the maker's speech translation SDK (xiaoicesdk translating): the factory of speech
 * recognisers, d_2.a(context).a(options).
 */
package com.microsoft.xiaoicesdk.translating.core.base.e;

import android.content.Context;

public class d_2 {
    private final Context context;

    private d_2(Context context) {
        this.context = context;
    }

    public static d_2 a(Context context) {
        return new d_2(context.getApplicationContext());
    }

    /** A new recogniser with the given options. */
    public a_2 a(e_2 options) {
        return new a_2(context, options);
    }
}

/*
 * Stand-in for the maker's speech translation SDK (xiaoicesdk translating): the options of a speech
 * recogniser (e.a_2), made with the builder e_2.a_2 and handed to d_2.a(options).
 */
package com.microsoft.xiaoicesdk.translating.core.base.e;

public class e_2 {
    final com.microsoft.xiaoicesdk.translating.core.base.e.a.a_2.b_2 listener;
    final boolean saveAudio;

    private e_2(a_2 builder) {
        this.listener = builder.listener;
        this.saveAudio = builder.saveAudio;
    }

    /** Builder of the options. */
    public static class a_2 {
        private com.microsoft.xiaoicesdk.translating.core.base.e.a.a_2.b_2 listener;
        private boolean saveAudio;

        /** The listener that hears recording errors. */
        public a_2 a(com.microsoft.xiaoicesdk.translating.core.base.e.a.a_2.b_2 listener) {
            this.listener = listener;
            return this;
        }

        /** Whether the recording is written to the file given to the recogniser (as a WAV file). */
        public a_2 a(boolean saveAudio) {
            this.saveAudio = saveAudio;
            return this;
        }

        public e_2 a() {
            return new e_2(this);
        }
    }
}

/*
 * Stand-in for the maker's speech SDK (com.microsoft.bing.mobile.portable): the audio encoder that
 * module.speech.SpeechRecorder feeds. It keeps 16 kHz 16-bit mono PCM as it is (no compression), only
 * the members the app calls.
 */
package com.microsoft.bing.mobile.portable;

public class a_2 {
    private static final int SAMPLE_RATE = 16000;
    private boolean released;

    /** @param mode the encoder mode the caller asks for */
    public a_2(int mode) throws b_2 {
        if (mode < 0) throw new b_2("unsupported mode " + mode);
    }

    /** The sample rate to record at. */
    public int c() {
        return SAMPLE_RATE;
    }

    /** Takes len bytes of PCM to encode. */
    public void b(byte[] data, int offset, int len) throws b_2 {
        if (released) throw new b_2("encoder released");
    }

    /** Encodes the bytes given to b() into the same array; returns the encoded size. */
    public int a(byte[] data, int offset, int len) throws b_2 {
        if (released) throw new b_2("encoder released");
        return len;
    }

    /** Releases the encoder. */
    public void a() {
        released = true;
    }
}

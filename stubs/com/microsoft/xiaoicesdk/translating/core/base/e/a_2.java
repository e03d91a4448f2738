/*
 * Stand-in for the maker's speech translation SDK (xiaoicesdk translating): a speech recogniser's
 * recording side, as VoiceTranslateActivity drives it: a(file), a() and b() on a worker thread record
 * the microphone (Robolectric's in a run) until c() stops it and writes the recording to the file
 * as a WAV file; d() readies it for another recording, e() frees the microphone, f() is the current
 * loudness. What was said is recognised from that file afterwards (see com.microsoft.bing.a.b_2).
 */
package com.microsoft.xiaoicesdk.translating.core.base.e;

import android.content.Context;

public class a_2 {
    private final e_2 options;
    private final com.microsoft.xiaoicesdk.translating.core.base.e.a.a_2 recorder;
    private String path;
    private volatile boolean stopped;
    private volatile Thread reader;

    a_2(Context context, e_2 options) {
        this.options = options;
        this.recorder = new com.microsoft.xiaoicesdk.translating.core.base.e.a.a_2(options.listener);
    }

    /** The file the recording is written to. */
    public void a(String path) {
        this.path = path;
    }

    /** Opens the microphone and starts recording, unless c() came first. */
    public synchronized void a() {
        if (stopped || recorder.isRecording()) {
            return;
        }
        reader = Thread.currentThread();
        recorder.start();
    }

    /** Records until c(); returns at once when not recording. */
    public void b() {
        recorder.read();
    }

    /** Stops recording, waits for b() to return and writes what was recorded to the file. */
    public void c() {
        synchronized (this) {
            stopped = true;
            recorder.stop();
        }
        Thread t = reader;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        recorder.release();
        if (options.saveAudio && path != null) {
            recorder.writeWav(path);
        }
    }

    /** Readies the recogniser for another recording. */
    public synchronized void d() {
        recorder.release();
        recorder.clear();
        stopped = false;
        reader = null;
    }

    /** Frees the microphone. */
    public void e() {
        recorder.release();
    }

    /** The loudness of the sound being recorded, 0 to 100. */
    public int f() {
        return recorder.level();
    }
}

/*
 * Stand-in for the maker's speech translation SDK (xiaoicesdk translating): the microphone recorder
 * under the speech recogniser (e.a_2). It records the device's microphone (Robolectric's in a run)
 * as 16 kHz mono 16-bit PCM and can write it as a WAV file; errors go to its listener b_2, on the
 * main thread.
 */
package com.microsoft.xiaoicesdk.translating.core.base.e.a;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.xiaoicesdk.translating.core.base.e.f_2;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class a_2 {
    /** Hears the recorder's errors. */
    public interface b_2 {
        void a(f_2 error);
    }

    public static final int SAMPLE_RATE = 16000;

    private final b_2 listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AudioRecord audioRecord;
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    private volatile boolean recording;
    private volatile int level;

    public a_2(b_2 listener) {
        this.listener = listener;
    }

    /** Opens and starts the microphone; false (and an error to the listener) when it can't be had. */
    public boolean start() {
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 2048));
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("microphone not initialized");
            }
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            release();
            fail(f_2.a_2.NO_PERMISSION, String.valueOf(e.getMessage()));
            return false;
        }
        recording = true;
        return true;
    }

    /** Reads the microphone until stop(); returns at once when not recording. */
    public void read() {
        byte[] buffer = new byte[2048];
        while (recording && audioRecord != null) {
            int n = audioRecord.read(buffer, 0, buffer.length);
            if (n <= 0) {
                continue;
            }
            synchronized (pcm) {
                pcm.write(buffer, 0, n);
            }
            level = level(buffer, n);
        }
        level = 0;
    }

    public void stop() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    /** Loudness of the last samples read, 0 (silence) to 100. */
    public int level() {
        return level;
    }

    /** Forgets what was recorded. */
    public void clear() {
        synchronized (pcm) {
            pcm.reset();
        }
    }

    /** Writes what was recorded to the file as a WAV file. */
    public void writeWav(String path) {
        byte[] data;
        synchronized (pcm) {
            data = pcm.toByteArray();
        }
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVE".getBytes());
        h.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        h.put("data".getBytes()).putInt(data.length);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(h.array());
            out.write(data);
        } catch (IOException e) {
            fail(f_2.a_2.RECORD_ERROR, e.getMessage());
        }
    }

    /** Stops and frees the microphone. */
    public void release() {
        recording = false;
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (RuntimeException ignored) {
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    private void fail(final f_2.a_2 type, final String message) {
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new f_2(type, message));
            }
        });
    }

    private static int level(byte[] buffer, int length) {
        ByteBuffer b = ByteBuffer.wrap(buffer, 0, length).order(ByteOrder.LITTLE_ENDIAN);
        double sum = 0;
        int count = 0;
        while (b.remaining() >= 2) {
            short s = b.getShort();
            sum += (double) s * s;
            count++;
        }
        return count == 0 ? 0 : (int) Math.min(100, Math.round(100 * Math.sqrt(sum / count) / Short.MAX_VALUE));
    }
}

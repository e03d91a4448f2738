/*
 * One AudioRecord serves one recording. prepare opens it, startRecording starts a reader thread
 * that appends to an in-memory PCM buffer, and stopRecording stops that thread, releases the
 * microphone and writes header and samples at once. stopRecording releases and nulls the
 * AudioRecord, so prepare must run again before every new recording; without it, startRecording
 * quietly does nothing. state is volatile because the reader thread polls it to know when to stop,
 * and the recorder's monitor guards the PCM buffer shared by the reader and stopRecording.
 */
package evratix.android.module.voicetranslate.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone into a WAV file (16 kHz mono 16-bit PCM): setOutputPath, prepare,
 * startRecording, then stopRecording writes the file. While recording, the volume level (0 to 14)
 * goes to the configured wave handler. Failures reach the RecordListener.
 */
public class VoiceRecorder {
    public enum RecordState {
        IDLE, RECORDING
    }

    public interface RecordListener {
        void recordFailed(RecordException e);
    }

    /**
     * Changing this changes the range of levels the wave handler receives.
     */
    private static final int LEVELS = 15;

    private final RecordConfig config;
    private String outputPath;
    private AudioRecord audioRecord;
    private Thread thread;
    private volatile RecordState state = RecordState.IDLE;
    private ByteArrayOutputStream pcm;
    /**
     * elapsedRealtime keeps counting through wall-clock changes, so durations stay correct.
     */
    private long startTime;
    private long duration;

    public VoiceRecorder(RecordConfig config) {
        this.config = config;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public RecordState getState() {
        return state;
    }

    /** Milliseconds recorded: so far while recording, else of the last recording. */
    public long getRecordedDuration() {
        return state == RecordState.RECORDING ? SystemClock.elapsedRealtime() - startTime : duration;
    }

    /** Opens the microphone; a failure is reported as NO_PERMISSION. */
    public void prepare() {
        // getMinBufferSize returns a negative error code on failure, so the buffer is never below
        // 2048 bytes, the reader's chunk size.
        int size = AudioRecord.getMinBufferSize(RecordConfig.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RecordConfig.SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 2048));
            // An AudioRecord that could not open reports a state other than STATE_INITIALIZED
            // instead of throwing, so that case is turned into an exception and reported the same
            // way.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("microphone not initialized");
            }
        } catch (RuntimeException e) {
            // Left null so that startRecording ignores the failed instance.
            audioRecord = null;
            fail(RecordException.RecordErrorType.NO_PERMISSION, e.getMessage());
        }
    }

    public void startRecording() {
        // Returns silently when not prepared or already recording, so a second call never starts a
        // second reader thread.
        if (audioRecord == null || state == RecordState.RECORDING) {
            return;
        }
        // A fresh buffer per recording keeps samples of the previous recording out of the next
        // file.
        pcm = new ByteArrayOutputStream();
        try {
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            fail(RecordException.RecordErrorType.NO_PERMISSION, e.getMessage());
            return;
        }
        // Must be RECORDING before the thread starts, or its loop would exit at once.
        state = RecordState.RECORDING;
        startTime = SystemClock.elapsedRealtime();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 2048 bytes are 1024 samples, i.e. 64 ms at 16 kHz.
                byte[] buffer = new byte[2048];
                while (state == RecordState.RECORDING) {
                    int n = audioRecord.read(buffer, 0, buffer.length);
                    // Zero-length reads and negative error codes are skipped, not written.
                    if (n <= 0) {
                        continue;
                    }
                    synchronized (VoiceRecorder.this) {
                        pcm.write(buffer, 0, n);
                    }
                    // One message per full chunk, about 16 per second, with the level as the
                    // message's what.
                    if (config.waveEnabled && config.waveHandler != null) {
                        config.waveHandler.sendEmptyMessage(level(buffer, n));
                    }
                }
            }
        });
        thread.start();
    }

    /** Stops and writes the WAV file; does nothing when not recording. */
    public void stopRecording() {
        if (state != RecordState.RECORDING) {
            return;
        }
        // Setting IDLE ends the reader loop; the join waits up to a second, so normally the last
        // chunk is in the buffer before it is copied.
        state = RecordState.IDLE;
        duration = SystemClock.elapsedRealtime() - startTime;
        try {
            thread.join(1000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and carries on stopping.
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
        byte[] data;
        synchronized (this) {
            data = pcm.toByteArray();
        }
        // The header needs the final byte count, so the file is written only now; e.g. 2 s of
        // audio is 64000 bytes, giving a data size of 64000 and a RIFF size of 64036.
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            out.write(wavHeader(data.length));
            out.write(data);
        } catch (IOException e) {
            fail(RecordException.RecordErrorType.IO_ERROR, e.getMessage());
        }
    }

    private void fail(RecordException.RecordErrorType type, String message) {
        // Without a listener, failures are dropped silently.
        if (config.listener != null) {
            config.listener.recordFailed(new RecordException(type, message));
        }
    }

    /** The loudness of a buffer of samples as 0 (silence) to LEVELS - 1 (full scale). */
    static int level(byte[] buffer, int length) {
        // Samples are signed 16-bit little-endian; the remaining() >= 2 test ignores an odd
        // trailing byte.
        ByteBuffer b = ByteBuffer.wrap(buffer, 0, length).order(ByteOrder.LITTLE_ENDIAN);
        double sum = 0;
        int count = 0;
        while (b.remaining() >= 2) {
            short s = b.getShort();
            sum += (double) s * s;
            count++;
        }
        if (count == 0) {
            return 0;
        }
        // RMS as a fraction of full scale; e.g. a constant sample of 16384 gives about 0.5, and
        // 0.5 × 14 rounds to 7. The min below caps samples of -32768, which slightly exceed 1.
        double rms = Math.sqrt(sum / count) / Short.MAX_VALUE;
        return (int) Math.min(LEVELS - 1, Math.round(rms * (LEVELS - 1)));
    }

    private static byte[] wavHeader(int dataLength) {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after that field: the remaining 36 header bytes plus the
        // data.
        h.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
        // PCM format 1, one channel, byte rate 32000 = 16000 samples × 2 bytes, block align 2, 16
        // bits per sample.
        h.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RecordConfig.SAMPLE_RATE).putInt(RecordConfig.SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        h.put("data".getBytes()).putInt(dataLength);
        return h.array();
    }
}

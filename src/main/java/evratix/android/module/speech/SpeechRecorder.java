/*
 * Captures 16-bit mono microphone audio on a background thread, passes each chunk through an a_2
 * instance and collects its output in an in-memory byte stream. startRecording calls prepare,
 * which builds the a_2 instance, then the AudioRecord, then a fresh stream, and then starts the
 * thread. stopRecording clears the volatile flag, waits for the thread to end and releases both
 * objects. getRecordedData returns the collected bytes; it works only after a successful prepare
 * has created the stream.
 */
package evratix.android.module.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.microsoft.bing.mobile.portable.a_2;
import com.microsoft.bing.mobile.portable.b_2;

import java.io.ByteArrayOutputStream;

public class SpeechRecorder {

    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int MAX_INIT_RETRIES = 3;

    private AudioRecord recorder;

    private int bufferSize;

    private a_2 encoder;

    private Thread recordThread;
    /**
     * Volatile because stopRecording sets it on the caller's thread while the record thread checks
     * it on each loop pass.
     */
    private volatile boolean recording;

    private ByteArrayOutputStream buffer;

    /**
     * On any failure, releases whatever was built so far, leaving recorder and encoder null.
     */
    private boolean prepare() {
        if (!this.initEncoder()) {
            this.release();
            return false;
        }

        if (!this.initRecorder()) {
            this.release();
            return false;
        }

        this.buffer = new ByteArrayOutputStream();

        return true;
    }

    private boolean initEncoder() {
        try {
            // A b_2 thrown here is logged and reported as failure, so startRecording returns
            // without starting a thread.
            this.encoder = new a_2(2);
        } catch (b_2 e) {
            e.printStackTrace();
            return false;
        }
        return this.encoder != null;
    }

    private boolean initRecorder() {
        int sampleRate = this.encoder.c();
        this.bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AUDIO_ENCODING);

        // The value of c() is used as the sample rate, and the buffer is at least four times it.
        // At a rate of 8000 that gives 32000 bytes, two seconds of 16-bit mono, even if
        // getMinBufferSize reports less.
        this.bufferSize = Math.max(this.bufferSize, sampleRate * 4);

        // Up to three attempts. Each one first releases the previous AudioRecord, and each failure
        // is followed by a 300 ms sleep, so a failing microphone costs about 900 ms before false
        // is returned.
        for (int i = 0; i < MAX_INIT_RETRIES; ++i) {
            if (this.recorder != null) {
                this.recorder.release();
                this.recorder = null;
            }

            this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    sampleRate,
                    CHANNEL_CONFIG,
                    AUDIO_ENCODING,
                    this.bufferSize);

            if (this.recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                return true;
            }

            try {
                Thread.sleep(300);
            } catch (Exception e) {
            }
        }

        return false;
    }

    public byte[] getRecordedData() {
        return this.buffer.toByteArray();
    }

    public void stopRecording() {
        recording = false;
        try {
            if (recordThread != null) {
                // Joining before release keeps the thread from touching recorder or encoder after
                // they are set to null.
                recordThread.join();
            }
        } catch (InterruptedException e) {
        }
        this.release();
    }

    public void startRecording() {
        if (!this.prepare()) {
            return;
        }

        this.recording = true;
        this.recordThread = new Thread(new Runnable() {
            public void run() {
                try {
                    recorder.startRecording();
                    byte[] buffer = new byte[bufferSize];
                    while (recording) {
                        // Each read asks for c()/2 bytes, for example 4000 bytes at a rate of
                        // 8000, well under bufferSize. A zero or negative result, which is an
                        // AudioRecord error code, ends the loop.
                        int size = recorder.read(buffer, 0, encoder.c() / 2);
                        if (size <= 0) {
                            break;
                        }
                        // A b_2 from either call drops only that chunk; the loop keeps reading.
                        try {
                            encoder.b(buffer, 0, size);
                            int encodedSize = encoder.a(buffer, 0, size);
                            if (encodedSize > 0) {
                                // Only the first encodedSize bytes of the shared array, the count
                                // returned by a(), are kept.
                                appendToBuffer(buffer, encodedSize);
                            }
                        } catch (b_2 e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        this.recordThread.start();
    }

    private void appendToBuffer(byte[] data, int len) {
        this.buffer.write(data, 0, len);
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (encoder != null) {
            encoder.a();
            encoder = null;
        }
    }
}

/*
 * A plain holder that RecordConfigBuilder fills and VoiceRecorder reads directly through package
 * access. Unset fields stay null or false, which switches off both failure reports and volume
 * messages.
 */
package evratix.android.module.voicetranslate.record;

import android.os.Handler;

/**
 * How VoiceRecorder records: who hears of failures, and the handler that gets the volume level
 * (a message whose what is 0 to 14) while the wave is enabled. Audio is 16 kHz mono 16-bit PCM.
 */
public class RecordConfig {
    public static final int SAMPLE_RATE = 16000;

    VoiceRecorder.RecordListener listener;
    Handler waveHandler;
    boolean waveEnabled;

    public static class RecordConfigBuilder {
        /**
         * build() returns this same instance, so a setter called after build still changes the
         * config already handed out.
         */
        private final RecordConfig config = new RecordConfig();

        public RecordConfigBuilder setListener(VoiceRecorder.RecordListener listener) {
            config.listener = listener;
            return this;
        }

        public RecordConfigBuilder setWaveHandler(Handler waveHandler) {
            config.waveHandler = waveHandler;
            return this;
        }

        public RecordConfigBuilder setWaveEnabled(boolean waveEnabled) {
            config.waveEnabled = waveEnabled;
            return this;
        }

        public RecordConfig build() {
            return config;
        }
    }
}

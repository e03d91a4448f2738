/*
 * Carries one RecordErrorType next to the message, so a listener can branch on getErrorType.
 * VoiceRecorder creates one per failure and passes it to its listener; it never throws it.
 */
package evratix.android.module.voicetranslate.record;

/**
 * Why a recording failed: NO_PERMISSION when the microphone can't be opened, IO_ERROR when the
 * recording can't be written.
 */
public class RecordException extends Exception {
    public enum RecordErrorType {
        NO_PERMISSION, IO_ERROR
    }

    private final RecordErrorType errorType;

    public RecordException(RecordErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public RecordErrorType getErrorType() {
        return errorType;
    }
}

package zendezo.instrumentation.android;

/**
 * This enum defines whether logging messages should be send to server immediately or not
 */
public enum SendingType
{
    /**
     * Immediate is not used in the code here.
     */
    Immediate,
    /**
     * Every home page click event below is logged as Batch. onPause then calls SubmitPendingLogs
     * with WIFI.
     */
    Batch
}

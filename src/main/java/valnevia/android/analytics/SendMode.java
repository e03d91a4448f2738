package valnevia.android.analytics;

/**
 * Mode for sending traces
 * Immediately: each trace will be sent immediately.
 * Batch: only flush after aggregation, rare send logs
 */
public enum SendMode
{
    /**
     * Batch only stores the entry. It is sent later by flushBatch.
     */
    Immediate, Batch
}

package valnevia.android.analytics;

/**
 * Policy for flushing traces
 * AnyNetwork: flush when any network accessable.，
 * WIFI: only flush under wifi network
 */
public enum EventType
{
    /**
     * Read only by StatsManager.flushIfAllowed. While offline, neither policy flushes.
     */
    AnyNetwork, WIFI
}

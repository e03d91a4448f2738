package logging.data;

/**
 * The data that a client telemetry snapshot (telemetry.snapshot.ClientTelemetrySnapshot) carries.
 */
public class SnapshotData {
}

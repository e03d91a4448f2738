/*
 * Network condition handed to SubmitPendingLogs; MainActivity passes AnyNetwork.
 */
package zendezo.android.instrumentation;

public enum SendingCondition {
	AnyNetwork,
	WIFI
}

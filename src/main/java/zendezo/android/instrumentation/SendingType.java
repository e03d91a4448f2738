/*
 * Two sending modes, Immediate and Batch, with no behavior of their own.
 */
package zendezo.android.instrumentation;

public enum SendingType {
	Immediate,
	Batch
}

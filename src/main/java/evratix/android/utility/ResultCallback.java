/*
 * One-method callback through which a background task hands back its result as an untyped Object
 * for the receiver to cast.
 */
package evratix.android.utility;

/** Receives the result of a background task (null when it failed). */
public interface ResultCallback {
    void onResult(Object result);
}

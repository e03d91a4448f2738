/*
 * Enumerates three constants with no fields or behavior of their own.
 */
package evratix.android.adapter;

public enum WordOpenSource {
	WORDRECITE,
	WORDLISTHOMEPAGE,
	ADDTOWORDLIST
}

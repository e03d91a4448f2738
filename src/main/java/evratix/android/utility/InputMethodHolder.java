/*
 * Wraps a single private InputMethodManager field and declares no methods.
 */
package evratix.android.utility;

import android.view.inputmethod.InputMethodManager;

public class InputMethodHolder {
    private InputMethodManager inputMethodManager;
}

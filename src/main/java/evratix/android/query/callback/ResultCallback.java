package evratix.android.query.callback;

/**
 * The suggestion list: clear the history, a query picked from the list, hide the keyboard.
 */
public abstract interface ResultCallback {
    void onClearHistory();
    void onQuerySelected(String query);
    void hideKeyboard(boolean hide);
}

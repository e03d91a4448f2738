package evratix.android.query.callback;

/**
 * Delivers an entry and its sentence as two separate strings.
 */
public interface PairCallback {
    public abstract void onResult(String entry, String sentence);
}

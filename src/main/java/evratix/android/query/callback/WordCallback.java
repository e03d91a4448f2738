package evratix.android.query.callback;

/**
 * Hands on a text to look up: a word, or a longer text as a sentence.
 */
public abstract interface WordCallback {
	public abstract void onQueryWord(String word);
    public abstract void onQuerySentence(String sentence);
}

/*
 * Keeps integer settings as decimal strings in a PreferenceStore, either under a plain key or
 * under the scope, an underscore and the key; an empty stored string reads back as 0.
 */
package evratix.android.data;

import android.content.Context;

import evratix.android.utility.PreferenceStore;

public class IntSettings {
	Context context = null;
	PreferenceStore store;
	private static IntSettings instance = null;

	public IntSettings(Context context) {
		this.context = context;
		store = new PreferenceStore(this.context);
	}

	/**
	 * Lazy, unsynchronized singleton: the context from the first call is kept and later contexts
	 * are ignored.
	 */
	public static IntSettings getInstance(Context context) {
		if (instance == null)
			instance = new IntSettings(context);
		return instance;
	}

	public int getInt(String key) {
		String value = store.getString(key);
		// Text that is not a decimal integer makes parseInt throw NumberFormatException.
		if (value.equals(""))
			return 0;
		else
			return Integer.parseInt(value);
	}

	public void putInt(String key, int value) {
		store.putString(key, String.valueOf(value));
	}
	

	public int getScopedInt(String scope,String key) {
		// Scope "a" with key "b" uses the same entry as getInt("a_b").
		String value = store.getString(scope+"_"+key);
		if (value.equals(""))
			return 0;
		else
			return Integer.parseInt(value);
	}

	public void putScopedInt(String scope,String key, int value) {
		store.putString(scope+"_"+key, String.valueOf(value));
	}
	
}

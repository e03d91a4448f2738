/*
 * Wraps the default SharedPreferences of the first context it receives and stores every value as a
 * string. It also turns the font-size indexes in PersonalizationSettings into dimension resources.
 * getInstance creates the single shared instance, and the constructor reads appContext, so
 * getInstance must be called before any direct construction.
 */
package evratix.android.module.personalization;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import evratix.android.utility.AppConfig;
import evratix.android.utility.R;

public class PreferenceStore {

	private static Context appContext;
	private Resources resources = null;
	private SharedPreferences preferences = null;
	private static PreferenceStore instance;

	public static boolean cacheEnabled = true;
	public static boolean logEnabled = true;

	/**
	 * Only the first call stores its context and builds the instance; later contexts are ignored.
	 */
	public static PreferenceStore getInstance(Context context)
	{
		if(instance == null)
		{
			appContext = context;
			instance = new PreferenceStore();
		}
		return instance;
	}

	public PreferenceStore() {
		resources = appContext.getResources();
		preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	public float getContentTextSize() {
		float ret;

		// Index 1 maps to small and 2 to large, while 0 and any other value give mid; for example,
		// index 5 returns ContentText_mid.
		switch (PersonalizationSettings.contentFontSizeIndex) {
		case 0:
			ret = resources.getDimension(R.dimen.ContentText_mid);
			break;
		case 1:
			ret = resources.getDimension(R.dimen.ContentText_small);
			break;
		case 2:
			ret = resources.getDimension(R.dimen.ContentText_large);
			break;
		default:
			ret = resources.getDimension(R.dimen.ContentText_mid);
			break;
		}
		return ret;
	}

	public float getUrlTextSize() {
		float ret;

		switch (PersonalizationSettings.contentFontSizeIndex) {
		case 0:
			ret = resources.getDimension(R.dimen.urlText_mid);
			break;
		case 1:
			ret = resources.getDimension(R.dimen.urlText_small);
			break;
		case 2:
			ret = resources.getDimension(R.dimen.urlText_large);
			break;
		default:
			ret = resources.getDimension(R.dimen.urlText_mid);
			break;
		}
		return ret;
	}

	public float getPosTextSize() {
		float ret;

		switch (PersonalizationSettings.posTextSizeIndex) {
		case 0:
			ret = resources.getDimension(R.dimen.PosText_mid);
			break;
		case 1:
			ret = resources.getDimension(R.dimen.PosText_small);
			break;
		case 2:
			ret = resources.getDimension(R.dimen.PosText_large);
			break;
		default:
			ret = resources.getDimension(R.dimen.PosText_mid);
			break;
		}
		return ret;
	}

	// "na" serves as the default to tell a missing key apart
	public boolean hasKey(String key) {
		return preferences.getString(key, "na") != "na";
	}

	public String getString(String key) {
		String def = "";
		// A missing key yields def rather than null.
		return preferences.getString(key, def);
	}

	/**
	 * commit writes synchronously, and the method returns true whatever commit reports.
	 */
	public boolean putString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
		return true;
	}

	// Stores the current data version when the key is missing or its value is below the minimum
	public boolean ensureMinimumValue(String key, int minimum) {
		PreferenceStore store = new PreferenceStore();
		if (!store.hasKey(key)) {
			store.putString(key, String.valueOf(AppConfig.dataVersion));
			return true;
		}

		// The stored text is parsed as a double, so "3.5" with minimum 4 counts as below and is
		// replaced. Non-numeric text throws NumberFormatException out of this method.
		if (Double.parseDouble(store.getString(key)) < minimum) {
			store.putString(key, String.valueOf(AppConfig.dataVersion));
			return true;
		}

		return false;
	}
}

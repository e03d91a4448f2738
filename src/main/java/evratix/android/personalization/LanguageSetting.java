/*
 * Sets the locale in the activity's resource configuration from a stored option, then pushes it
 * back with updateConfiguration.
 */
package evratix.android.personalization;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the interface language chosen in the settings (PersonalData.LanguageOption: 0 Chinese,
 * 1 English) to an activity's resources before it loads its texts.
 */
public class LanguageSetting {

	public static void initLanguage(Activity activity) {
		Locale locale;
		if (PersonalData.LanguageOption == 0) {
			locale = Locale.CHINA;
		} else if (PersonalData.LanguageOption == 1) {
			locale = Locale.ENGLISH;
		} else {
			// Any other option leaves the configuration as it is, so the current locale stays.
			return;
		}
		Configuration config = activity.getResources().getConfiguration();
		config.locale = locale;
		activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
	}
}

/*
 * Applies the stored language choice to an activity. A languageOption of 0 sets Locale.CHINA, 1
 * sets Locale.ENGLISH, and any other value leaves the configuration alone. The change is made in
 * place through updateConfiguration, so only resources looked up afterwards use the new locale.
 */
package evratix.android.module.personalization;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleHelper {
    public static void applyLocale(Activity activity) {
        if (PersonalizationSettings.languageOption == 0) {
            Configuration config = activity.getResources().getConfiguration();
            config.locale = Locale.CHINA;
            activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
        }
        if (PersonalizationSettings.languageOption == 1) {
            Configuration config = activity.getResources().getConfiguration();
            config.locale = Locale.ENGLISH;
            activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
        }
    }
}

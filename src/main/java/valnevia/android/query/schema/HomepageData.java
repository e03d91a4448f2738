/*
 * Public fields with no logic; the three parts are null and dayCount is 0 until assigned.
 */
package valnevia.android.query.schema;

import evratix.android.query.schema.DailySentence;

/**
 * One day of the home page: its word, its news and its sentence. dayCount is the day that the
 * entry is shown on (DaysToShow).
 */
public class HomepageData {
	public long dayCount;
	public DailyWord dailyWord;
	public DailyNews dailyNews;
	public DailySentence dailySentence;
}

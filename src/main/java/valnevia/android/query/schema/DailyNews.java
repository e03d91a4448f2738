/*
 * Plain public fields. ImportantWords starts empty, and addImportantWord appends in call order,
 * keeping duplicates.
 */
package valnevia.android.query.schema;

import java.util.ArrayList;

/** The news of the day on the home page, with the words it teaches. */
public class DailyNews {
	public String Title;
	public String TitleLink;
	public String ImageSourceUrl;
	public String Description;
	public String NewsSource;
	public ArrayList<String> ImportantWords = new ArrayList<String>();

	public void addImportantWord(String word) {
		ImportantWords.add(word);
	}
}

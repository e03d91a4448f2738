/*
 * Wraps a LanguageHistory in the adapter library's SectionEntity, so one list can mix header rows
 * carrying a title and item rows.
 */
package evratix.android.dictionary.history;

import com.chad.library.adapter.base.entity.SectionEntity;

public class LanguageHistorySection extends SectionEntity<LanguageHistory>
{

	public LanguageHistorySection(boolean isHeader, String header)
	{
		super(isHeader, header);
	}

	public LanguageHistorySection(LanguageHistory t)
	{
		super(t);
	}
}

/*
 * Records and loads language choices in the greenDAO TranslateLanguageHistory table, where a row
 * is matched by name, method and type. updateHistory and saveLanguagePair follow the same rule:
 * when exactly one row matches, only its timestamp is refreshed; otherwise a new pinned row is
 * inserted with kind set to the method and the current time as its timestamp. loadHistory returns
 * the rows for one type and method, newest timestamp first, and writes a default row when none
 * exist yet. All access goes through GreenDaoHelper.getDaoInstance().
 */
package evratix.android.dictionary.history;

import evratix.android.utility.DateUtil;
import evratix.greendao.GreenDaoHelper;
import evratix.greendao.TranslateLanguageHistoryDao;

import java.util.List;

public class TranslateHistoryManager
{

	public static void updateHistory(LanguageHistory item, Integer method)
	{
		// getKind() is unboxed for this comparison, so an item whose kind is null throws here
		// instead of taking either branch.
		if (item.getKind() == LanguageHistory.KIND_UNSET)
		{
			List<LanguageHistory> same = GreenDaoHelper.getDaoInstance().getTranslateLanguageHistoryDao().queryBuilder()
					.where(TranslateLanguageHistoryDao.Properties.Name.eq(item.getName()),
							TranslateLanguageHistoryDao.Properties.Method.eq(method),
							TranslateLanguageHistoryDao.Properties.Type.eq(item.getType())).list();
			// Only a single match counts as the same entry; zero matches, or two or more, lead to
			// a further insert.
			if (same != null && same.size() == 1)
			{
				LanguageHistory sameHistoryItem = same.get(0);
				sameHistoryItem.setTimeStamp(String.valueOf(DateUtil.getCalendarTimeMillis()));
				GreenDaoHelper.getDaoInstance().getTranslateLanguageHistoryDao().update(sameHistoryItem);
			}
			else
			{
				// The new row takes the method as its kind, so a later call with this same object
				// goes through the update branch below.
				item.setPinned(true);
				item.setKind(method);
				item.setTimeStamp(String.valueOf(DateUtil.getCalendarTimeMillis()));
				GreenDaoHelper.getDaoInstance().getTranslateLanguageHistoryDao().insert(item);
			}
		}
		else
		{
			// An item that already carries a kind is treated as an existing row, and only its
			// timestamp is rewritten.
			item.setTimeStamp(String.valueOf(DateUtil.getCalendarTimeMillis()));
			GreenDaoHelper.getDaoInstance().getTranslateLanguageHistoryDao().update(item);
		}
	}

	public static void saveLanguagePair(String source, String target, Integer method)
	{
		List<LanguageHistory> same = GreenDaoHelper.getDaoInstance().getTranslateLanguageHistoryDao().queryBuilder()
				.where(TranslateLanguageHistoryDao.Properties.Name.eq(target),
						TranslateLanguageHistoryDao.Properties.Method.eq(method),
						TranslateLanguageHistoryDao.Properties.Type.eq(LanguageHistory.TYPE_SOURCE)).list();

		// The first lookup uses the target argument under TYPE_SOURCE and follows the same
		// refresh-or-insert rule as updateHistory.
		if (same != null && same.size() == 1)
		{
			LanguageHistory sourceHistoryItem = same.get(0);
			sourceHistoryItem.setTimeStamp(String.valueOf(DateUtil.getCalendarTimeMillis()));
			GreenDaoHelper.getDaoInstance().getTranslateLanguageHistoryDao().update(sourceHistoryItem);
		}
		else
		{
			LanguageHistory sourceItem = new LanguageHistory();
			sourceItem.setName(target);
			sourceItem.setPinned(true);
			sourceItem.setKind(method);
			sourceItem.setTimeStamp(String.valueOf(DateUtil.getCalendarTimeMillis()));
			sourceItem.setType(LanguageHistory.TYPE_SOURCE);
			GreenDaoHelper.getDaoInstance().getTranslateLanguageHistoryDao().insert(sourceItem);
		}


		// The second row is written by its own query and insert or update; no transaction joins
		// the two writes.
		List<LanguageHistory> same2 = GreenDaoHelper.getDaoInstance().getTranslateLanguageHistoryDao().queryBuilder()
				.where(TranslateLanguageHistoryDao.Properties.Name.eq(source),
						TranslateLanguageHistoryDao.Properties.Method.eq(method),
						TranslateLanguageHistoryDao.Properties.Type.eq(LanguageHistory.TYPE_TARGET)).list();

		if (same2 != null && same2.size() == 1)
		{
			LanguageHistory targetHistoryItem = same2.get(0);
			targetHistoryItem.setTimeStamp(String.valueOf(DateUtil.getCalendarTimeMillis()));
			GreenDaoHelper.getDaoInstance().getTranslateLanguageHistoryDao().update(targetHistoryItem);
		}
		else
		{
			LanguageHistory targetItem = new LanguageHistory();
			targetItem.setName(source);
			targetItem.setPinned(true);
			targetItem.setKind(method);
			targetItem.setTimeStamp(String.valueOf(DateUtil.getCalendarTimeMillis()));
			targetItem.setType(LanguageHistory.TYPE_TARGET);
			GreenDaoHelper.getDaoInstance().getTranslateLanguageHistoryDao().insert(targetItem);
		}
	}

	public static List<LanguageHistory> loadHistory(Integer type, Integer method)
	{
		// Rows come back newest first by the TimeStamp column; all of them are returned, pinned or
		// not.
		List<LanguageHistory> nonPinned = GreenDaoHelper.getDaoInstance().getTranslateLanguageHistoryDao().queryBuilder()
				.where(TranslateLanguageHistoryDao.Properties.Type.eq(type),
						TranslateLanguageHistoryDao.Properties.Method.eq(method))
				.orderDesc(TranslateLanguageHistoryDao.Properties.TimeStamp).list();


		//fill up a default item when there is no history yet
		if (nonPinned != null && nonPinned.size() <= 0)
		{
			LanguageHistory item = new LanguageHistory();
			// The default name depends on type and method: for example TYPE_SOURCE with
			// METHOD_FIRST gets the automatic-detection entry, and TYPE_TARGET with METHOD_SECOND
			// gets English. Any other pair keeps the empty default name.
			if (type == LanguageHistory.TYPE_SOURCE)
			{
				if (method == LanguageHistory.METHOD_FIRST)
				{
					item.setName("语言自动检测");
				}
				else if (method == LanguageHistory.METHOD_SECOND)
				{
					item.setName("简体中文");
				}
			}
			else if (type == LanguageHistory.TYPE_TARGET)
			{
				if (method == LanguageHistory.METHOD_FIRST)
				{
					item.setName("简体中文");
				}
				else if (method == LanguageHistory.METHOD_SECOND)
				{
					item.setName("英语");
				}
			}
			item.setPinned(true);
			item.setKind(method);
			item.setType(type);
			item.setTimeStamp(String.valueOf(DateUtil.getCalendarTimeMillis()));
			// The default is added to the returned list and also saved, so the next call for the
			// same type and method finds a row and skips this block.
			nonPinned.add(item);
			GreenDaoHelper.getDaoInstance().getTranslateLanguageHistoryDao().insertOrReplace(item);
		}

		return nonPinned;
	}
}

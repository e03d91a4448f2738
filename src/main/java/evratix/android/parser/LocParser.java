/*
 * Turns a marker-delimited LOC string into a LOC object and explains it in words. getLoc cuts the
 * string at markers #1 to #6, passes the #3 section to getSens and the #5 and #6 sections to
 * getItems, and records which sections exist as type 1 to 5. getInformation uses that type, the
 * skip list and getMainWord to write a Chinese or English sentence, chosen by the language
 * setting.
 */
package evratix.android.parser;

import valnevia.android.util.SettingUtil;
import valnevia.android.query.schema.LOC;
import valnevia.android.util.Const;
import valnevia.android.util.UIString;

import java.util.ArrayList;

public class LocParser {
	/**
	 * Markers must come in the order #1, #2, #3, #5, #6. Example: "#1run#2v#3n#4sense#6TN:person"
	 * has #3 and #6 only, so it gives word "run", pro "v", type 3, sens ["n", "sense"] and skips
	 * ["TN:person"].
	 */
	public static LOC getLoc(String locStr) {
		LOC loc = new LOC();
		String head = locStr.substring(locStr.indexOf("#1") + 2,
				locStr.indexOf("#2"));
		loc.setWord(head);
		int senStart = locStr.indexOf("#3");
		if (senStart < 0) { // 沒有 #3 類，只有 #6 類
			loc.setType(5);
			loc.setSkips(getItems(locStr.substring(locStr.indexOf("#6")), "#6"));
		} else {
			String pro = locStr.substring(locStr.indexOf("#2") + 2,
					locStr.indexOf("#3"));
			loc.setPro(pro);

			String sens = null;
			String infs = null;
			String skips = null;
			int infStart = locStr.indexOf("#5");
			int skipStart = locStr.indexOf("#6");
			if (infStart < 0 && skipStart < 0) { // 只有 #3 類
				loc.setType(1);
				sens = locStr.substring(senStart);
			} else if (infStart >= 0 && skipStart < 0) { // 有 #3 和 #5 類，但無 #6
															// 類
				loc.setType(2);
				sens = locStr.substring(senStart, infStart);
				infs = locStr.substring(infStart);
			} else if (infStart < 0 && skipStart >= 0) { // 有 #3和 # 6類
				loc.setType(3);
				sens = locStr.substring(senStart, skipStart);
				skips = locStr.substring(skipStart);
			} else { // 全都有
				loc.setType(4);
				sens = locStr.substring(senStart, infStart);
				infs = locStr.substring(infStart, skipStart);
				skips = locStr.substring(skipStart);
			}
			// getItems returns an empty list for a null section, so a missing #5 or #6 section
			// still gives a list, not null.
			loc.setSens(getSens(sens));
			loc.setInfs(getItems(infs, "#5"));
			loc.setSkips(getItems(skips, "#6"));
		}
		return loc;
	}

	/**
	 * 通過LOC的 #3 解析出結果放入集合返回
	 * 
	 * @param sensStr
	 * @return
	 */
	private static ArrayList<String> getSens(String sensStr) {
		ArrayList<String> lists = new ArrayList<String>();
		// The result is flat: the text before #4 sits at an even index and the text after it at
		// the next index. The empty piece before the first #3 is skipped.
		String[] sensList = sensStr.split("#3");
		for (String item : sensList) {
			if (!item.equals("")) {
				String pos = item.substring(0, item.indexOf("#4"));
				String exp = item.substring(item.indexOf("#4") + 2);
				lists.add(pos);
				lists.add(exp);
			}
		}
		return lists;
	}

	/**
	 * 解析出Inf 或者skip 的結果放入集合
	 * 
	 * @param src
	 * @param flag
	 * @return
	 */
	private static ArrayList<String> getItems(String src, String flag) {
		ArrayList<String> lists = new ArrayList<String>();
		if (src != null) {
			// Index 0, the text before the first flag, is dropped; split also drops trailing empty
			// pieces, so "#6a#6" yields ["a"].
			String[] strs = src.split(flag);
			for (int i = 1; i < strs.length; i++) {
				lists.add(strs[i]);
			}
		}
		return lists;
	}

	/**
	 * 通過LOC 解析出重要詞的詞
	 * 
	 * @param loc
	 * @return
	 */
	public static String getMainWord(LOC loc) {
		// Takes the text after the first colon of the first skip, or the whole skip if it has no
		// colon; an empty skip list makes get(0) throw.
		String skipStr = loc.getSkips().get(0);
		String word = skipStr.substring(skipStr.indexOf(":") + 1);
		return word;
	}

	/**
	 * 通過LOC 對象返回文章的解析說明
	 * @param loc
	 * @return
	 */
	public static String getInformation(LOC loc) {
		// 根據設置選中的不同語言顯示不同的解析語句（設置項 1 為語言）
		int languageIndex = SettingUtil
				.getSettingValue(Const.Setting_Value_Index.LANGUAGE);
		String mainWord = LocParser.getMainWord(loc);// 獲取LOC中重要詞
		String retStr = "";
		if (languageIndex == Const.Language.CHINESE) { // 中文
			retStr += loc.getWord() + "是" + mainWord + "的";
			boolean first = true; // 這是第一個skip
			// Only skips pointing at the main word add their attribute label, separated by commas.
			for (String skip : loc.getSkips()) {
				String attr = skip.substring(0, skip.indexOf(":")); // 第一個":"之前是詞的屬性（如TN）
				String skipToWord = skip.substring(skip.indexOf(":") + 1); // 第一個":"之後是要跳轉到的詞（如person）
				if (skipToWord.equals(mainWord)) {
					if (first)
						first = false;
					else
						retStr += ", ";
					retStr += UIString.getUIString(attr);
				}
			}
			retStr += "。";
			// Type 5 also has skips but gets no jump hint.
			if (loc.getType() == 3 || loc.getType() == 4) {
				retStr += "\n点击跳转至" + mainWord + "词条。";
			}
			return retStr;
		} else { // 英文
			retStr = "\"" + loc.getWord() + "\" is the ";
			boolean first = true; // 這是第一個skip
			for (String skip : loc.getSkips()) {
				String attr = skip.substring(0, skip.indexOf(":")); // 第一個":"之前是詞的屬性（如TN）
				String skipToWord = skip.substring(skip.indexOf(":") + 1); // 第一個":"之後是要跳轉到的詞（如person）
				if (skipToWord.equals(mainWord)) {
					if (first)
						first = false;
					else
						retStr += ", ";
					retStr += UIString.getUIString(attr);
				}
			}
			retStr += " of \"" + mainWord + "\".";
			if (loc.getType() == 3 || loc.getType() == 4) {
				retStr += "\nClick for \"" + mainWord + "\".";
			}
			return retStr;
		}
	}
}

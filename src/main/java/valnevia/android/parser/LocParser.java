/*
 * Turns dictionary entries into LOC objects and builds styled text for showing them. getLoc reads
 * a flat string in which #1 to #6 markers bound the fields. getLocFromXML reads an XML tree
 * through parseOldStyleXml and, when asked, reads sample sentences into clickable spans. Both
 * paths fill the word, pronunciation, sense, inflection and jump lists and pick a type from 1 to 5
 * by the same rule. getInformation then renders a jump or inflection note from a LOC or LEX. Taps
 * on sentence words reach the static callback, which must be set beforehand or the taps do
 * nothing.
 */
package valnevia.android.parser;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;

import valnevia.android.query.schema.LEX;
import valnevia.android.query.schema.LOC;
import valnevia.android.util.Const;
import valnevia.android.util.SettingUtil;
import valnevia.android.util.UIString;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Description: LocParser 用于将内开库xml格式定义解析为LOC类。 PARSE_TAG:
 * LOCPaser #1-#2 词头 #2-#3 音标 #3-#4 词性 #4-#5 中文解释 #3-#5 xml中<DEF> #5 xml中<INF>
 * #6 xml中<JUMP>
 *
 */
public class LocParser {

	/**
	 * Needs "#1" before "#2", or substring throws. For example, "#1go#2[g]#3v#4去#5went#6past:go"
	 * gives word "go", pronunciation "[g]", senses "v." and "去", inflection "went", jump
	 * "past:go", and type 4.
	 */
	public static LOC getLoc(String LocStr) {
		LOC loc = new LOC();
		int posl;
		String w = LocStr.substring(LocStr.indexOf("#1") + 2,
				LocStr.indexOf("#2"));
		loc.setWord(w);

		// The pronunciation ends at "#3" or, when there are no senses, at "#6".
		String pro = LocStr.substring(LocStr.indexOf("#2") + 2,
				LocStr.indexOf("#3") >= 0 ? LocStr.indexOf("#3") : LocStr.indexOf("#6"));
		loc.setPro(pro);

		String senStr, inStr, skipStr;
		senStr = inStr = skipStr = null;
		// With no "#3" the entry has only jumps, which gives type 5. Otherwise type 1, 2, 3 or 4
		// is chosen by whether "#5", "#6", both or neither follow.
		if ((posl = LocStr.indexOf("#3")) < 0) {
			loc.setType(5);
			// 表明没有解释
			senStr = null;
			inStr = null;
			skipStr = LocStr.substring(LocStr.indexOf("#6"));
			loc.setSkips(getItems(skipStr, "#6"));
		} else {
			int posn, posh;
			posn = LocStr.indexOf("#5");
			posh = LocStr.indexOf("#6");

			if (posn < 0 && posh < 0) {
				loc.setType(1);
				senStr = LocStr.substring(posl);
			} else if (posn >= 0 && posh < 0) {
				loc.setType(2);
				inStr = LocStr.substring(posn);
				senStr = LocStr.substring(posl, posn);
			} else if (posn < 0 && posh >= 0) {
				loc.setType(3);
				skipStr = LocStr.substring(posh);
				senStr = LocStr.substring(posl, posh);
			} else {
				loc.setType(4);
				senStr = LocStr.substring(posl, posn);
				inStr = LocStr.substring(posn, posh);
				skipStr = LocStr.substring(posh);
			}
			loc.setSens(getSens(senStr));
			loc.setInfs(getItems(inStr, "#5"));
			loc.setSkips(getItems(skipStr, "#6"));
		}
		return loc;
	}

	/**
	 * Appends into the caller's lists, so several LE elements add to one LOC. Word, pronunciation
	 * and quick definition are overwritten by the last LE seen.
	 */
	private static void parseOldStyleXml(Node root, LOC loc,
			ArrayList<String> sens, ArrayList<String> infs,
			ArrayList<String> skips) {
		Node tmp = null;
		NodeList nodeList = root.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			tmp = nodeList.item(i);
			if (tmp.getNodeName().equals("HW")) {
				// 含有词头，词形，和简明释义
				NodeList childList = tmp.getChildNodes();
				int childNum = childList.getLength();
				for (int j = 0; j < childNum; j++) {
					if (childList.item(j).getNodeName().equals("DEF")) {
						// quoteReplacement("$$") is used as the regex here, so it matches a
						// literal "$$". Each "$$" separator becomes ";".
						loc.setQuickDefi(childList.item(j).getTextContent()
								.replaceAll(Matcher.quoteReplacement("$$"), ";"));
						continue;
					}
					if (childList.item(j).getNodeName().equals("V")) {
						String hd = childList.item(j).getTextContent();
						// 词头可能是包含"/"分隔的形式，如"meet/meet\r"，需要去除。
						// 下面是要去除后半部分
						if (hd.contains("/")) {
							hd = hd.substring(0, hd.indexOf("/"));
						}
						loc.setWord(hd);
						continue;
					}
				}
			} else if (tmp.getNodeName().equalsIgnoreCase("PRON")) {
				// 音标
				NodeList childList = tmp.getChildNodes();
				int childNum = childList.getLength();
				String pron = "";
				for (int j = 0; j < childNum; j++) {
					Node n = childList.item(j);
					Node f = n.getFirstChild();
					// Each child gives "first:[second] ". For example, children "UK" and "gəʊ"
					// give "UK:[gəʊ] ". Every child must have two child nodes.
					pron += f.getTextContent() + ":[" + f.getNextSibling().getTextContent() + "] ";
				}
				loc.setPro(pron);
			} else if (tmp.getNodeName().equals("C_DEF")) {
				// 释义
				NodeList childList = tmp.getChildNodes();
				int defNum = childList.getLength();

				for (int j = 0; j < defNum; j++) {
					// The sens list mixes part-of-speech entries ending in "." with definition
					// lines, the same shape getSens builds from the flat format.
					if (childList.item(j).getFirstChild().getNodeName()
							.equals("POS")) {
						// 第一个子节点是POS(词性,有的没有)
						sens.add(childList.item(j).getFirstChild()
								.getTextContent()
								+ ".");
					}

					NodeList sensList = childList.item(j).getChildNodes();
					for (int m = 0; m < sensList.getLength(); m++) {
						if (sensList.item(m).getNodeName()
								.equalsIgnoreCase("sen")) {
							sens.add(parseSenseDef(sensList.item(m)));
						}
					}
				}
			} else if (tmp.getNodeName().equals("INF")) {
				// 变形
				NodeList childList = tmp.getChildNodes();
				for (int j = 0; j < childList.getLength(); j++) {
					// Only a last child named IE counts as an inflection form.
					if (childList.item(j).getLastChild().getNodeName()
							.equals("IE")) {
						infs.add(childList.item(j).getLastChild()
								.getTextContent());
					}
				}
			} else if (tmp.getNodeName().equals("JUMP")) {
				// 参见
				if (tmp.hasChildNodes()) {
					NodeList childList = tmp.getChildNodes();
					String attrWord = new String();
					// ATTR text is followed by ":" and the nested JUMP text, giving "attr:word".
					// getMainWord and getInformation split on that colon.
					for (int j = 0; j < childList.getLength(); j++) {
						if (childList.item(j).getNodeName().equals("ATTR")) {
							attrWord = attrWord
									+ childList.item(j).getTextContent() + ":";
						} else if (childList.item(j).getNodeName()
								.equals("JUMP")) {
							attrWord = attrWord
									+ childList.item(j).getTextContent();
						}
					}
					// A JUMP whose children give only blank text adds nothing.
					if (!attrWord.trim().isEmpty())
						skips.add(attrWord);
				} else {
					skips.add(tmp.getTextContent());
				}
			}
		}
	}

	/**
	 * 解析xml字符串为LOC对象
	 * 
	 * @param xmlStr
	 *            待解析的xml字符串
	 * @return 返回一个LOC对象，用于词意展现；输入为空或解析失败时返回null
	 */
	public static LOC getLocFromXML(String xmlStr) {
		return getLocFromXML(xmlStr, false);
	}

	/**
	 * Returns null for empty input or any parse failure. needSentence controls whether SENT
	 * elements are turned into spans.
	 */
	public static LOC getLocFromXML(String xmlStr, boolean needSentence) {
		if (xmlStr == null || xmlStr.isEmpty()) {
			return null;
		}
		LOC loc = new LOC();
		ArrayList<String> sens = new ArrayList<String>();
		ArrayList<String> infs = new ArrayList<String>();
		ArrayList<String> skips = new ArrayList<String>();

		StringReader strRead = new StringReader(xmlStr);
		InputSource inPutSource = new InputSource(strRead);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		Document docXML;
		try {
			builder = dbf.newDocumentBuilder();
			docXML = builder.parse(inPutSource);
			Element root = docXML.getDocumentElement();
			NodeList nodes = root.getChildNodes();
			Node temp;
			// A root named LE is parsed directly. Otherwise only top-level LE and SENT children
			// are read.
			if (root.getNodeName().equalsIgnoreCase("LE")) {
				parseOldStyleXml(root, loc, sens, infs, skips);
			} else {
				for (int i = 0; i < nodes.getLength(); i++) {
					temp = nodes.item(i);
					if (temp.getNodeName().equalsIgnoreCase("LE")) {
						parseOldStyleXml(temp, loc, sens, infs, skips);
					} else if (temp.getNodeName().equalsIgnoreCase("SENT")
							&& needSentence) {
						parseLocalSampleSent(loc, temp.getChildNodes());
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		loc.setSens(sens);
		loc.setInfs(infs);
		loc.setSkips(skips);
		/************** 用于区分类别 **************/
		if ((sens == null || sens.size() <= 0) && skips != null
				&& skips.size() > 0) {
			loc.setType(5);
		} else if ((infs == null || infs.size() <= 0)
				&& (skips == null || skips.size() <= 0)) {
			loc.setType(1);
		} else if ((infs != null && infs.size() > 0)
				&& (skips == null || skips.size() <= 0)) {
			loc.setType(2);
		} else if ((infs == null || infs.size() <= 0)
				&& (skips != null && skips.size() > 0)) {
			loc.setType(3);
		} else {
			loc.setType(4);
		}
		/************* 区分结束 **************/
		return loc;
	}

	/**
	 * Joins the first-child text of every child with ";" and drops the trailing separator. For
	 * example, "a" and "b" give "a;b".
	 */
	private static String parseSenseDef(Node sense) {
		String result = "";
		NodeList sensList = sense.getChildNodes();
		for (int i = 0; i < sensList.getLength(); i++) {
			result += sensList.item(i).getFirstChild().getTextContent() + ";";
		}
		if (result.length() > 0) {
			// Remove last ;
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	// 解析例句
	private static void parseLocalSampleSent(LOC loc, NodeList sent) {
		if (loc == null || sent == null) {
			return;
		}
		Node st;
		// Only the second child node of SENT is read. Each of its children holds one S/T pair.
		st = sent.item(1);
		if (st == null) {
			return;
		}
		NodeList sentP = st.getChildNodes();
		if (sentP == null) {
			return;
		}
		for (int i = 0; i < sentP.getLength(); i++) {
			NodeList data = sentP.item(i).getChildNodes();
			String chiStr = null, engStr = null;
			for (int j = 0; j < data.getLength(); j++) {
				Node tmp = data.item(j);
				if (tmp.getNodeName().equalsIgnoreCase("S")) {
					// S text is rendered as the second line and T text as the first, clickable
					// line.
					chiStr = tmp.getFirstChild().getTextContent();
				} else if (tmp.getNodeName().equalsIgnoreCase("T")) {
					engStr = tmp.getFirstChild().getTextContent();
				}
			}
			loc.addSpannableSent(getSpannableString(chiStr, engStr));
		}
	}

	/**
	 * Strips tag markers from str and colours each tagged phrase. When isChi is false, it also
	 * makes each space-separated run clickable.
	 */
	private static SpannableString getSpannable(String str, boolean isChi) {
		HashMap<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>(
				5);
		String patternStr = "\\{#\\*(.*?)\\*\\$\\}";
		// special is the length of one side of a tag, such as "{#*" or "*$}". Each earlier match
		// removed 2*special characters.
		int special = 3;
		if (isChi) {
			patternStr = "\\{##\\*(.*?)\\*\\$\\$\\}";
			special = 4;
		}
		Pattern p = Pattern.compile(patternStr);
		Matcher m = p.matcher(str);
		int specialCount = -1;
		while (m.find()) {
			specialCount++;
			String tag = m.group(1); // tag有可能有多个一样
			int index = m.start(1); // 这样只需要加一次
			if (!map.containsKey(tag)) {
				ArrayList<Integer> tmp = new ArrayList<Integer>(3);
				// Maps the group start to its position after stripping. In "a {#*go*$} b
				// {#*up*$}", "up" starts at 16, and 16 - 6*1 - 3 = 7 is its offset in "a go b up".
				tmp.add(index - 2 * special * specialCount - special);
				map.put(tag, tmp);
			} else {
				map.get(tag).add(index - 2 * special * specialCount - special);
			}
		}
		// If no tag of the expected style matched, the other style is tried with its own special
		// length.
		if (specialCount == -1) {
			if (isChi) {
				patternStr = "\\{#\\*(.*?)\\*\\$\\}";
				special = 3;
			} else {
				patternStr = "\\{##\\*(.*?)\\*\\$\\$\\}";
				special = 4;
			}
			p = Pattern.compile(patternStr);
			m = p.matcher(str);
			while (m.find()) {
				specialCount++;
				String tag = m.group(1); // tag有可能有多个一样
				int index = m.start(1); // 这样只需要加一次
				if (!map.containsKey(tag)) {
					ArrayList<Integer> tmp = new ArrayList<Integer>(3);
					tmp.add(index - 2 * special * specialCount - special);
					map.put(tag, tmp);
				} else {
					map.get(tag).add(
							index - 2 * special * specialCount - special);
				}
			}
		}
		// 替换掉原来的标签
		String s = str.replace("#", "").replace("{", "").replace("*", "").replace("$", "").replace("}", "").trim();
		SpannableString ss = new SpannableString(s);
		for (Map.Entry<String, ArrayList<Integer>> entry : map.entrySet()) {
			String tag = entry.getKey();
			ArrayList<Integer> list = entry.getValue();
			for (int i = 0; i < list.size(); i++) {
				ss.setSpan(new ForegroundColorSpan(MainActivity.value.Color_logo), list.get(i),
						list.get(i) + tag.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		if (!isChi) {
			// 每个以空格分隔的单词设置点击事件
			for (int i = 0, startPos, endPos, strlen = s.length(); i < strlen;) {
				startPos = i;
				for (++i; i < strlen; ++i)
					if (s.charAt(i) == ' ')
						break;
				if (i >= strlen) {
					endPos = strlen - 1;
				} else {
					endPos = i;
				}
				ss.setSpan(new LocalSenClickSpann(s.substring(startPos, endPos)),
						startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				++i;
			}
		}
		return ss;
	}

	/**
	 * The T-derived text goes first with click spans, then a newline, then the S-derived text with
	 * colour spans only.
	 */
	private static SpannableStringBuilder getSpannableString(String chiStr,
			String engStr) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(getSpannable(engStr, false));
		ssb.append('\n');
		ssb.append(getSpannable(chiStr, true));
		return ssb;
	}

	// 解析含有sen和def的字符串解析为string的链表
	private static ArrayList<String> getSens(String sensStr) {
		ArrayList<String> lists = new ArrayList<String>();
		String[] sensList = sensStr.split("#3");
		String pos, exp;
		for (String item : sensList) {
			if (!item.equals("")) {
				pos = item.substring(0, item.indexOf("#4"));
				exp = item.substring(item.indexOf("#4") + 2);
				lists.add(pos + ".");
				lists.add(exp);
			}
		}
		return lists;
	}

	// 解析含有INF或者JUMP的字符串，并解析为String链表。
	// 参数：String src需要解析的目标
	// 参数：String flag要解析的关键字指示符
	private static ArrayList<String> getItems(String src, String flag) {

		ArrayList<String> lists = new ArrayList<String>();
		if (src == null || src.isEmpty()) {
			return lists;
		}
		String[] strs = src.split(flag);
		// Index 0 is skipped because src starts with the flag, so split leaves an empty first
		// piece. For example, "#5a#5b" gives ["a", "b"].
		for (int i = 1; i < strs.length; i++) {
			lists.add(strs[i]);
		}
		return lists;
	}

	/**
	 * 获取词头
	 * 
	 * @param loc
	 * @return 返回主词头
	 */
	public static String getMainWord(LOC loc) {
		String mainWord = null;
		if (loc.getSkips() != null && loc.getSkips().size() > 0
				&& loc.getSkips().get(0) != null
				&& !loc.getSkips().get(0).trim().isEmpty()) {
			String skip0 = loc.getSkips().get(0);
			// 词头顺便获取
			mainWord = skip0.substring(skip0.indexOf(":") + 1);
		}
		return mainWord;
	}

	public static SpannableStringBuilder getInformation(LOC loc, Context context) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();

		/** 本地化标记 **/
		final int CHINESE = 0;
		// Setting value 0 selects the Chinese wording. Any other value selects English.
		int languageIndex = SettingUtil.getSettingValue(Const.Setting_Value_Index.LANGUAGE);

		String mainWord = getMainWord(loc);
		// 测试
		Log.i("LocParse.......mainWord", String.valueOf(mainWord));
		String retStr = "";
		if (languageIndex == CHINESE) {
			boolean first = true;
			if (loc.getSkips() != null && loc.getSkips().size() > 0
					&& loc.getSkips().get(0) != null
					&& !loc.getSkips().get(0).trim().isEmpty()) {
				String skip0 = loc.getSkips().get(0);
				if (skip0.contains(":")) {
					retStr += mainWord + " 的";
					String attr = skip0.substring(0, skip0.indexOf(":"));
					String skipToWord = skip0.substring(skip0.indexOf(":") + 1);

					if (skipToWord.equals(mainWord)) {
						if (!first)
							retStr += ", ";
						retStr += UIString.getUIString(attr);
					}
				} else {
					// 显示原型
					retStr += "单词原型: " + mainWord;
				}
			}
			// Types 3 and 4 carry both senses and jumps, so a prototype line is appended.
			if (loc.getType() == 3
					|| loc.getType() == 4)
				retStr += "\n单词原型: " + mainWord;
		} else { // 英文
			boolean first = true;
			if (loc.getSkips() != null && loc.getSkips().size() > 0
					&& loc.getSkips().get(0) != null
					&& !loc.getSkips().get(0).trim().isEmpty()) {
				String skip0 = loc.getSkips().get(0);
				if (skip0.contains(":")) {
					retStr = " the ";
					String attr = skip0.substring(0, skip0.indexOf(":"));
					String skipToWord = skip0.substring(skip0.indexOf(":") + 1);

					if (skipToWord.equals(mainWord)) {
						if (!first)
							retStr += ", ";
						retStr += UIString.getUIString(attr);
					}
					retStr += " of \"" + mainWord + "\".";
				} else {
					// 显示原型
					retStr += "Prototype" + ": " + mainWord;
				}
			}
			if (loc.getType() == 3
					|| loc.getType() == 4)
				retStr += "\nPrototype" + ": " + mainWord;
		}

		ssb = new SpannableStringBuilder(retStr);
		int loca;
		// Text up to and including the last ":" gets the attribution colour and the rest gets the
		// link colour. For example, "Prototype: go" colours " go" as a link. Without a colon,
		// everything uses the attribution colour.
		if ((loca = retStr.lastIndexOf(":")) == -1) {
			ssb.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.attribution)), 0, retStr.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			ssb.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.attribution)), 0, loca + 1,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ssb.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.click_link)), loca + 1, retStr.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		return ssb;
	}

	/**
	 * Every inflection entry must contain ":", or substring throws. Entries whose word equals the
	 * query word are listed with ", ". For example, query "went" and ["went:past"] give "\"went\"
	 * is the <past label> of \"go\".".
	 */
	public static SpannableStringBuilder getInformation(LEX lex, Context context) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();

		/** 本地化标记 **/
		final int CHINESE = 0;
		int languageIndex = SettingUtil.getSettingValue(Const.Setting_Value_Index.LANGUAGE);

		String word = lex.getWord();
		String retStr = "";
		if (languageIndex == CHINESE) {
			retStr += lex.getQueryword() + " 是 " + word + " 的";
			String infleword, attr;
			boolean first = true;
			for (String skip : lex.getInflectionattr()) {
				infleword = skip.substring(0, skip.indexOf(":"));
				attr = skip.substring(skip.indexOf(":") + 1);
				if (infleword.equals(lex.getQueryword())) {
					if (first)
						first = false;
					else
						retStr += ", ";
					retStr += UIString.getUIString(attr);
				}
			}
			retStr += "。";
		} else { // 英文
			retStr += "\"" + lex.getQueryword() + "\" is the ";
			String infleword, attr;
			boolean first = true;
			for (String skip : lex.getInflectionattr()) {
				infleword = skip.substring(0, skip.indexOf(":"));
				attr = skip.substring(skip.indexOf(":") + 1);
				if (infleword.equals(lex.getQueryword())) {
					if (first)
						first = false;
					else
						retStr += ", ";
					retStr += UIString.getUIString(attr);
				}
			}
			retStr += " of \"" + word + "\".";
		}

		ssb = new SpannableStringBuilder(retStr);
		ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(
				R.color.attribution)), 0, retStr.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		return ssb;
	}

	public static interface LocalSenWordClickCallback {
		void onWordClick(final String word);
	}

	/**
	 * Shared by every LocalSenClickSpann. It is read at tap time, so it can be set or changed
	 * after the spans are built.
	 */
	public static LocalSenWordClickCallback callback = null;

	public static class LocalSenClickSpann extends ClickableSpan implements
			View.OnClickListener {
		private String clickStr = null;

		public LocalSenClickSpann(final String str) {
			clickStr = str;
		}

		@Override
		public void onClick(View widget) {
			if (callback != null) {
				callback.onWordClick(clickStr);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}

	}
}

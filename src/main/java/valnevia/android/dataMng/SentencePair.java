/*
 * Parses a marked-up English/Chinese sentence pair into clean display text with clickable, colored
 * spans. Markup {n#word$n} puts a word into alignment slot n in either language, so clicking a
 * word highlights it together with the word in the same slot of the other language. {#*...*$} and
 * {##*...*$$} mark query-term highlights, and isChiSearch swaps which form applies to which
 * language. The constructor parses Chinese, then English, strips the markup, then renders. Every
 * click rebuilds the whole text from clickedString and relatedString and tells the owning
 * SentenceManager, which clears the row that was clicked before.
 */
package valnevia.android.dataMng;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import evratix.android.activity.MainActivity;

import valnevia.android.util.Const;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SentencePair {
	/**
	 * Number of alignment slots; a slot number of 60 or more in the markup throws
	 * ArrayIndexOutOfBoundsException during parsing.
	 */
	private static final int WordAmount = 60;

	private int itemIndex;
	private String engStr;
	private String chiStr;
	private boolean isChiSearch;
	private String[] chiWords = null;
	private String[] engWords = null;
	private TextView textView = null;
	private SentenceManager pAdapter = null;

	/**
	 * The word clicked and its aligned counterpart; an empty string means nothing is selected, and
	 * rendering skips it.
	 */
	private String clickedString = "";
	private String relatedString = "";
	
	/**
	 * Maps each highlighted English word to its start offsets in the cleaned English string, so
	 * only the marked occurrences are colored and not every occurrence of the same word.
	 */
	private HashMap<String, ArrayList<Integer>> tagEngSet = new HashMap<String, ArrayList<Integer>>(5);
	/**
	 * Chinese highlight words are stored without offsets; every occurrence of each one is colored.
	 */
	private ArrayList<String> tagChiSet = new ArrayList<String>();
	/**
	 * Digits plus the markup symbols, used by getHighlightIndex to count characters that cleaning
	 * removes.
	 */
	HashSet<Character> specialCharSet = null;
	
	public SentencePair(int index,String e, String c, boolean isChi, SentenceManager pSA, TextView tv) {
		specialCharSet = new HashSet<Character>(15);
		for(int i=(int)'0';i<=(int)'9';i++)
		{
			specialCharSet.add((char)i);
		}
		specialCharSet.add('{');
		specialCharSet.add('}');
		specialCharSet.add('#');
		specialCharSet.add('$');
		specialCharSet.add('*');
		itemIndex = index;
		engStr = e;
		chiStr = c;
		textView = tv;
		pAdapter = pSA;
		isChiSearch = isChi;
		// Both parses must run before refreshTextView, because they replace engStr and chiStr with
		// the cleaned text that all span offsets refer to.
		initChiArrayList();
		initEngArrayList();
		refreshTextView();
	}
	
	private void refreshTextView()
	{
		textView.setText(getSpannableString());
		// Without LinkMovementMethod the ClickableSpans would not receive taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public void clearBackgroud()
	{
		clickedString = "";
		relatedString = "";
		refreshTextView();
	}

	private void initEngArrayList() {
		if (engStr == null || engStr.equals("")) {
			engStr = "";
			engWords = new String[0];
			return;
		}
		// Unused slots hold "", which SetNormalClickableStyle skips, so they never become
		// clickable.
		engWords = new String[WordAmount];
		for (int i = 0; i < WordAmount; i++) {
			engWords[i] = "";
		}
		// get "4#who$4"
		Pattern p = Pattern.compile("\\{([0-9]+)#(.*?)\\$[0-9]+\\}");
		Matcher m = p.matcher(engStr);
		// A slot that repeats the same word keeps it once, and different words are joined with a
		// space: {2#take$2} ... {2#off$2} gives slot 2 "take off".
		while (m.find()) {
			if (engWords[Integer.parseInt(m.group(1))].equals("")
					|| engWords[Integer.parseInt(m.group(1))].equals(m
							.group(2))) {
				engWords[Integer.parseInt(m.group(1))] = m.group(2);
			} else {
				engWords[Integer.parseInt(m.group(1))] += " " + m.group(2);
			}
		}
		
		// get {#*name*$}
		if(!isChiSearch){
			p = Pattern.compile("\\{#\\*(.*?)\\*\\$\\}");			
		}else{
			p = Pattern.compile("\\{##\\*(.*?)\\*\\$\\$\\}");
		}
		m = p.matcher(engStr);
		while(m.find()){
			String matchStr = m.group(1);
			int oldIndex = m.start(1);
			// m.start(1) is an offset in the raw marked-up text, so it is shifted to the matching
			// offset in the cleaned text.
			int newIndex = getHighlightIndex(engStr, oldIndex);
			// The captured text can enclose slot markup, so digits and symbols are stripped to get
			// the visible word.
			matchStr = matchStr.replaceAll("[0-9]", "").replace("{", "").replace("}", "")
						.replace("#", "").replace("*", "").replace("$", "");
			if(!tagEngSet.containsKey(matchStr)){
				ArrayList<Integer> indexList = new ArrayList<Integer>(3);
				indexList.add(newIndex);
				tagEngSet.put(matchStr, indexList);
			}else{
				tagEngSet.get(matchStr).add(newIndex);
			}
		}
		engStr = getCleanStr(engStr);
	}
	
	// Position in the cleaned string: markup characters before oldIndex are not counted
	private int getHighlightIndex(String origin, int oldIndex)
	{
		// Example: in "{#*run*$}" with oldIndex 3, the characters '{', '#' and '*' all count, so
		// the result is 0. A digit is counted only when isMarkupDigit returns true for it.
		int specialCharNum = 0;
		for(int i=0;i<oldIndex;i++)
		{
			char ch = origin.charAt(i);
			if(specialCharSet.contains(ch) && (ch < '0' || ch > '9' || evratix.android.ux.assist.SentencePair.isMarkupDigit(origin, i)))
			{
				specialCharNum++;
			}
		}
		return oldIndex - specialCharNum;
	}

	private void initChiArrayList() {
		if (chiStr == null || chiStr.equals("")) {
			chiStr = "";
			chiWords = new String[0];
			return;
		}
		chiWords = new String[WordAmount];
		for (int i = 0; i < WordAmount; i++) {
			chiWords[i] = "";
		}
		// get {4#who$4}
		Pattern p = Pattern.compile("\\{([0-9]+)#(.*?)\\$[0-9]+\\}");
		Matcher m = p.matcher(chiStr);
		while (m.find()) {
			if (chiWords[Integer.parseInt(m.group(1))].equals("")
					|| chiWords[Integer.parseInt(m.group(1))].equals(m.group(2))) {
				chiWords[Integer.parseInt(m.group(1))] = m.group(2);
			} else {
				chiWords[Integer.parseInt(m.group(1))] += " " + m.group(2);
			}
		}
		// {#*name*$}
		if(!isChiSearch){
			p = Pattern.compile("\\{##\\*(.*?)\\*\\$\\$\\}");			
		}else{
			p = Pattern.compile("\\{#\\*(.*?)\\*\\$\\}");
		}
		m = p.matcher(chiStr);
		while(m.find()){
			String newTag = m.group(1)
					.replaceAll("[0-9]", "").replace("{", "")
					.replace("}", "").replace("#", "").replace("*", "").replace("$", "");
			// Empty and duplicate tags are skipped because setHighlightedForChiStr already colors
			// every occurrence.
			if(!newTag.equals("") && !tagChiSet.contains(newTag)){
				tagChiSet.add(newTag);
			}
		}
		chiStr = getCleanStr(chiStr);
	}

	/**
	 * Returns null for null or empty input; both callers pass only non-empty text. Example:
	 * "{4#who$4} is" becomes "who is".
	 */
	private String getCleanStr(String src) {
		String s = null;
		if (src != null && !"".equalsIgnoreCase(src)) {
			// We need to first remove our annotations
			Pattern p = Pattern.compile("\\{[0-9]*#");
			Matcher m = p.matcher(src);
			String result = m.replaceAll("");

			p = Pattern.compile("\\$[0-9]*\\}");
			m = p.matcher(result);
			result = m.replaceAll("");
			// The last step is remove all of our special characters
			result = result.replace("{", "").replace("}", "").replace("#", "").replace("*", "").replace("$", "");
			s = result;
		}
		return s;
	}

	/**
	 * English line, newline, then Chinese line. On each line the base color goes on first, then
	 * the clickable slot words, the query highlights, and finally the click highlights.
	 */
	private SpannableStringBuilder getSpannableString() {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		SpannableString ss = new SpannableString(engStr);
		ss.setSpan(
				new ForegroundColorSpan(MainActivity.value.Color_senEngColor),
				0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		for (int i = 0; i < engWords.length; i++) {
			SetNormalClickableStyle(engWords[i], ss, true);
		}
		setHighlightedForEngStr(tagEngSet, ss);
		SetClickHighlightedStyle(clickedString, ss, true);
		SetClickHighlightedStyle(relatedString, ss, true);
		ssb.append(ss);
		ssb.append("\n");
		ss = new SpannableString(chiStr);
		ss.setSpan(
				new ForegroundColorSpan(MainActivity.value.Color_senChiColor),
				0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		for (int i = 0; i < chiWords.length; i++) {
			SetNormalClickableStyle(chiWords[i], ss, false);
		}
		setHighlightedForChiStr(tagChiSet, ss);
		SetClickHighlightedStyle(clickedString, ss, false);
		SetClickHighlightedStyle(relatedString, ss, false);
		ssb.append(ss);
		return ssb;
	}

	/**
	 * Gives every occurrence of item a selection background and a clickable span. English
	 * occurrences are marked only when isAcceptTag accepts the characters on both sides, so "he"
	 * inside "the" is skipped; Chinese occurrences are marked without that check.
	 */
	private void SetClickHighlightedStyle(String item, SpannableString ss,
			boolean isEng) {
		int start = 0, end = 0;

		if (item == null || item.equals(""))
			return;
		while (start >= 0) {
			if (isEng) {
				start = engStr.indexOf(item, end);
			} else {
				start = chiStr.indexOf(item, end);
			}
			// end is set before the negative check so that the next indexOf starts after this
			// match and matches do not overlap.
			end = start + item.length();
			if (start < 0)
				break;
			if((isEng&&isAcceptTag(engStr, start, item))||!isEng){
				ss.setSpan(
						new BackgroundColorSpan(
								MainActivity.value.Color_wordSelectBack), start,
						end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(
						new NewClickable(item, isEng,
								MainActivity.value.Color_wordSelectFront),
						start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
	
	/**
	 * English highlights use the offsets recorded during parsing instead of searching the text
	 * again.
	 */
	private void setHighlightedForEngStr(HashMap<String, ArrayList<Integer>> map, SpannableString ss)
	{
		if(map==null||map.size()==0)
		{
			return;
		}
		Iterator<Map.Entry<String, ArrayList<Integer>>> iterator = map.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, ArrayList<Integer>> entry = iterator.next();
			String word = entry.getKey();
			ArrayList<Integer> list = entry.getValue();
			int size = list.size();
			for(int i=0;i<size;i++){
				ss.setSpan(new NewClickable(word,true,MainActivity.value.Color_logo), list.get(i), list.get(i)+word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
	
	private void setHighlightedForChiStr(ArrayList<String> list, SpannableString ss)
	{
		if(list!=null && !list.isEmpty())
		{
			for(String item:list)
			{
				int start = 0, end = 0;
				while(start>=0)
				{
					start = chiStr.indexOf(item,end);
					end = start+item.length();
					if(start<0)
						break;
					ss.setSpan(new NewClickable(item,false,MainActivity.value.Color_logo), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}
	
	/**
	 * A match at the start needs its following character in Const.accSimbol, a match at the end
	 * needs its preceding one, and any other match needs both. A substring out of range throws, is
	 * caught, and leaves the result false.
	 */
	private boolean isAcceptTag(String sens, int index, String tag){
		boolean result = false;
		try{
			ArrayList<String> accSimbolList = new ArrayList<String>(Arrays.asList(Const.accSimbol));
			int leftShift = index - 1;
			int rightShift = index + tag.length();
			if(leftShift == -1 && accSimbolList.contains(sens.substring(rightShift, rightShift+1))){
				result = true;
			}else if(rightShift == sens.length() && accSimbolList.contains(sens.substring(leftShift, leftShift+1))){
				result = true;
			}else if(accSimbolList.contains(sens.substring(leftShift, leftShift+1))
						&& accSimbolList.contains(sens.substring(rightShift, rightShift+1))){
				result = true;
			}else{
				result = false;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Makes every occurrence of a slot word clickable in the line's base color; unlike
	 * SetClickHighlightedStyle, English occurrences get no boundary check.
	 */
	private void SetNormalClickableStyle(String item, SpannableString ss,
			boolean isEng) {
		int start = 0, end = 0;

		if (item == null || item.equals(""))
			return;
		while (start >= 0) {
			if (isEng) {
				start = engStr.indexOf(item, end);
			} else {
				start = chiStr.indexOf(item, end);
			}
			end = start + item.length();
			if (start < 0)
				break;
			if (isEng) {
				ss.setSpan(
						new NewClickable(item, isEng,
								MainActivity.value.Color_senEngColor), start,
						end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				ss.setSpan(
						new NewClickable(item, isEng,
								MainActivity.value.Color_senChiColor), start,
						end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Span that carries its word, its language and its own draw color, and updates the selection
	 * when tapped.
	 */
	class NewClickable extends ClickableSpan implements
			android.view.View.OnClickListener {
		private String word;
		private boolean isEng;
		private int fontColor;

		public NewClickable(String w, boolean isEng, int fC) {
			word = w;
			this.isEng = isEng;
			fontColor = fC;
		}

		@Override
		public void onClick(View widget) {
			// The row is reported first so the manager clears the previous row before this row
			// redraws.
			pAdapter.refreshClickItem(itemIndex);
			if (isEng) {
				clickedString = word;
				// An English word that is in no slot (for example one reached only through a query
				// highlight) sets clickedString but returns before the callback and the redraw.
				if (!StringArrayContains(engWords, clickedString)) {
					return;
				}
				int index = GetArrayIndex(engWords, word);
				// An index past the other array's length, or -1, gives no counterpart; a slot that
				// is empty in the other language yields "" and nothing is highlighted.
				if (index >= chiWords.length || index == -1) {
					relatedString = "";
				} else {
					relatedString = chiWords[index];
				}
			} else {
				clickedString = word;
				int index = GetArrayIndex(chiWords, word);
				if (index >= engWords.length || index == -1) {
					relatedString = "";
				} else {
					relatedString = engWords[index];
				}
			}
			if(pAdapter.onWordClickedCallback != null)
			{
				pAdapter.onWordClickedCallback.OnWordClicked(clickedString);
			}
			// Rebuilds this row's text from the new selection, then asks the list to redraw.
			refreshTextView();
			pAdapter.refreshListView();
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Draws in the span's own color and turns off the default link underline.
			ds.setColor(fontColor);
			ds.setUnderlineText(false);
		}
	}
	
	private boolean StringArrayContains(String[] StrArray, String key)
	{
		for (int i = 0; i < StrArray.length; i++)
		{
			if (StrArray[i].equals(key))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the first slot whose word equals key, or -1 when none does.
	 */
	private int GetArrayIndex(String[] StrArray, String key)
	{
		for (int i = 0; i < StrArray.length; i++)
		{
			if (StrArray[i].equals(key))
				return i;
		}
		return -1;
	}
}

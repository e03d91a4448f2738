/*
 * Shows an English sentence and its Chinese translation in two TextViews and links aligned words
 * between them, so tapping a word highlights both it and its counterpart. When a source string is
 * given, it is parsed into two 30-slot lists in which the same index pairs a Chinese and an
 * English word. Without a source, both texts are shown plain and nothing is clickable. Each tap
 * stores clickedString and relatedString in the outer object and rebuilds the spans of both views,
 * so highlighting is recomputed rather than edited.
 */
package evratix.android.dataMng;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import evratix.android.activity.MainActivity;

import java.util.ArrayList;

/**
 * <pre>
 * 两个TextView的词联动实现,two TextView have related words linked.
 * 
 * </pre>
 */
public class HomepageSentencePair {
	/**
	 * Size of each alignment list. Indices parsed from the source must be below 30, or set throws.
	 */
	private static final int WordAmount = 30; // size of number of words

	private ArrayList<String> chiWords = null;
	private ArrayList<String> engWords = null;
	private String engStr;
	private String chiStr;
	private String sourceStr;
	private TextView textViewEn = null;
	private TextView textViewZh = null;
	/**
	 * 当前选中的词汇
	 */
	private String clickedString = "";
	/**
	 * 当前选中的关联词汇
	 */
	private String relatedString = "";

	public HomepageSentencePair(String eng, String chi, String sour,
			TextView tv1, TextView tv2) {
		engStr = eng;
		chiStr = chi;
		sourceStr = sour;
		textViewEn = tv1;
		textViewZh = tv2;
		if (sour == null || "".equals(sour)) {
			textViewEn.setText(engStr);
			textViewZh.setText(chiStr);
		} else {
			initList();
			refreshTextView();
		}
	}

	private void initList() {
		if (sourceStr == null || "".equals(sourceStr)) {
			return;
		}
		chiWords = new ArrayList<String>();
		engWords = new ArrayList<String>();
		for (int i = 0; i < WordAmount; i++) {
			chiWords.add("");
			engWords.add("");
		}
		// The source must contain "EN": the Chinese part comes before it and the English part
		// after. Each part is split on "#" with the first piece skipped, and each item is read as
		// value, '$', index, '}'. For example, "#你$1}EN#you$1}" sets chiWords[1] to "你" and
		// engWords[1] to "you".
		String[] scope = sourceStr.split("EN");
		String[] wordStrs = scope[0].split("#");
		for (int i = 1; i < wordStrs.length; i++) {
			String word = wordStrs[i];
			int index;
			String value = word.substring(0, word.indexOf('$'));
			index = Integer.parseInt(word.substring(word.indexOf('$') + 1,
					word.indexOf('}')));
			// A later item with the same index overwrites an earlier one, and unfilled slots stay
			// "".
			chiWords.set(index, value);
		}
		wordStrs = scope[1].split("#");
		for (int i = 1; i < wordStrs.length; i++) {
			String word = wordStrs[i];
			int index;
			String value = word.substring(0, word.indexOf('$'));
			index = Integer.parseInt(word.substring(word.indexOf('$') + 1,
					word.indexOf('}')));
			engWords.set(index, value);
		}
	}

	/**
	 * 刷新双语例句的两个textView
	 */
	private void refreshTextView() {
		textViewEn.setTextColor(MainActivity.value.Color_senEngColor);
		textViewZh.setTextColor(MainActivity.value.Color_senChiColor);
		// LinkMovementMethod is what lets taps on a ClickableSpan reach onClick.
		textViewEn.setText(getSpannableString(true));
		textViewEn.setMovementMethod(LinkMovementMethod.getInstance());
		textViewZh.setText(getSpannableString(false));
		textViewZh.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**
	 * 重要： 获取SpannableString<br>
	 * 
	 * @param isEnglish
	 *            当前TextView要显示英文还是中文
	 * @return SpannableString
	 */
	private SpannableStringBuilder getSpannableString(boolean isEnglish) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (isEnglish) {
			String[] strs = engStr.split(" ");
			SpannableString ss;
			for (int i = 0; i < strs.length; i++) {
				// A trailing period is stripped from each token so "day." can match "day", and a
				// single period is appended after the whole sentence instead.
				if (strs[i].length() > 0
						&& strs[i].charAt(strs[i].length() - 1) == '.')
					strs[i] = strs[i].substring(0, strs[i].length() - 1);
				if (i != strs.length - 1)
					ss = new SpannableString(strs[i] + " ");
				else
					ss = new SpannableString(strs[i]);
				// Matches whole space-separated tokens, so every occurrence is highlighted. A
				// comma still attached to a token prevents it from matching.
				if (strs[i].equals(clickedString)
						|| strs[i].equals(relatedString)) {
					ss.setSpan(new NewClickable(strs[i], true,
							MainActivity.value.Color_wordSelectFront), 0,
							strs[i].length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new BackgroundColorSpan(
							MainActivity.value.Color_wordSelectBack), 0,
							strs[i].length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					ss.setSpan(new NewClickable(strs[i], true,
							MainActivity.value.Color_senEngColor), 0, strs[i]
							.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				ssb.append(ss);
			}
			ssb.append(".");
		} else {
			int start, end;
			String item;
			SpannableString ss = new SpannableString(chiStr);
			// Starts at slot 1, so slot 0 is never linked, and stops at the first empty slot. Only
			// the first occurrence of each item in chiStr gets a span.
			for (int i = 1; i < WordAmount; i++) {
				item = chiWords.get(i);
				if (item == null || "".equals(item))
					break;

				start = chiStr.indexOf(item);
				end = start + item.length();
				if (start < 0)
					continue;

				if (item.equals(clickedString) || item.equals(relatedString)) {
					ss.setSpan(new NewClickable(item, false,
							MainActivity.value.Color_wordSelectFront), start,
							end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new BackgroundColorSpan(
							MainActivity.value.Color_wordSelectBack), start,
							end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else
					ss.setSpan(new NewClickable(item, false,
							MainActivity.value.Color_senChiColor), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			ssb.append(ss);

		}

		return ssb;
	}

	/**
	 * The span remembers its word and which view it sits in. updateDrawState replaces the default
	 * link color and removes the underline.
	 */
	class NewClickable extends ClickableSpan implements View.OnClickListener {
		private SpannableString itself;
		int start, end;
		private String word;
		int color;
		private boolean isEng;

		public NewClickable(int start, int end, String word, int color) {
			this.word = word;
			this.start = start;
			this.end = end;
			this.color = color;
		}
		public NewClickable(String word, boolean isEng, int color) {
			this.word = word;
			this.isEng = isEng;
			this.color = color;
		}

		@Override
		public void onClick(View widget) {
			// Finds the first slot holding the tapped word in its own list and takes the same slot
			// from the other list. A word with no slot clears relatedString. For example, tapping
			// "you" in slot 1 makes chiWords[1] the related word.
			if (isEng) {
				clickedString = word;
				int index = engWords.indexOf(word);
				if (index >= chiWords.size() || index == -1) {
					relatedString = "";
				} else {
					relatedString = chiWords.get(index);
				}
			} else {
				clickedString = word;
				int index = chiWords.indexOf(word);
				if (index >= engWords.size() || index == -1) {
					relatedString = "";
				} else {
					relatedString = engWords.get(index);
				}
			}

			// Rebuilding both views drops the previous highlight.
			refreshTextView();

		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(color);
			ds.setUnderlineText(false);
		}
	}

	public String getEngStr() {
		return engStr;
	}

	public void setEngStr(String engStr) {
		this.engStr = engStr;
	}

	public String getChiStr() {
		return chiStr;
	}

	public void setChiStr(String chiStr) {
		this.chiStr = chiStr;
	}

	public String getSourceStr() {
		return sourceStr;
	}

	public void setSourceStr(String sourceStr) {
		this.sourceStr = sourceStr;
	}
}

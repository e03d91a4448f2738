/*
 * Makes each word of a text clickable in a TextView and can color ranges of it. The constructor
 * splits the text into words. linkWords must run first, because it creates the span builder that
 * highlightRange adds color spans to, and each call to either method puts the builder back into
 * the view.
 */
package evratix.android.module.radio.helper;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import evratix.android.module.radio.activity.PlayActivity;
import evratix.android.widget.WordClickSpan;

public class TextHighlighter {
	
	TextView textView = null;
	int backgroundColor;
	int foregroundColor;
	int highlightFlags;
	int clickCode;
	String text = "";
	private String[] words;
	SpannableStringBuilder spanText;
	PlayActivity.PlayClickCallback callback;

	public TextHighlighter(TextView textView, String text, PlayActivity.PlayClickCallback callback, int backgroundColor, int foregroundColor, int hightlightFlags, int clickCode) {
		this.text = text;
		this.textView = textView;
		this.backgroundColor = backgroundColor;
		this.foregroundColor = foregroundColor;
		this.highlightFlags = hightlightFlags;
		this.clickCode = clickCode;
		this.callback = callback;
		// Splits on whitespace, commas, square and angle brackets, periods, double quotes,
		// semicolons, parentheses and equals signs; two delimiters in a row yield an empty word.
		words = text.split("\\s|,|\\[|\\]|\\.|\\<|\\>|\"|;|\\(|\\)|=");
	}
		
	/**
	 * Highlights accumulate and stay until linkWords rebuilds the builder from plain text.
	 */
	public void highlightRange(int start, int length) {
		spanText.setSpan(new BackgroundColorSpan(backgroundColor), start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanText.setSpan(new ForegroundColorSpan(foregroundColor), start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spanText);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
		
	public void linkWords() {
		int offset = 0;
		spanText = new SpannableStringBuilder(text);
		for (String word : words) {
			// empty pieces come from consecutive delimiters; skip over the delimiter
			if (word.length() == 0) {
				offset ++;
				continue;
			}
			int index, len;
			WordClickSpan clickSpan = new WordClickSpan(word, clickCode, callback, textView);
			clickSpan.setPlayIndex(offset);
			// offset assumes one character per delimiter: for the text Hi, you the words are Hi,
			// an empty piece and you, so offset goes 0, 3, 4 and you is found at 4.
			index = text.indexOf(word, offset);
			len = offset + word.length();
			spanText.setSpan(clickSpan, index, index + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			offset = len + 1;
		}
		textView.setText(spanText);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}

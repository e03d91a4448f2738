/*
 * Shows an English sentence and its Chinese translation in two TextViews and makes their words
 * tappable. When a source string is given, initList parses word pairs from it into two fixed-size
 * lists indexed by a shared number, and refreshTextView rebuilds both texts as spans. Tapping a
 * word records it and the word stored at the same index in the other list, notifies the optional
 * callback, and redraws so both words are highlighted. Without a source string both views get
 * plain text and no spans.
 */
package valnevia.android.dataMng;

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

public class HomepageSentencePair
{
	private String engStr;
	private String chiStr;
	private String sourceStr;
	private TextView textViewEn = null;
	private TextView textViewZh = null;
	private ArrayList<String> chiWords = null;
	private ArrayList<String> engWords = null;
	/**
	 * Size of each word list; pair indices in the source must lie between 0 and 69 or initList
	 * stops at that entry.
	 */
	private static final int WordAmount = 70;
	/**
	 * Both start empty, so nothing is highlighted until the first tap; empty tokens are skipped,
	 * so an empty related string never matches.
	 */
	private String clickedString = "";
	private String relatedString = "";
	
	public OnSentenceTextClickedCallback onSentenceTextClickedCallback = null;
	
	public HomepageSentencePair(String eng,String chi,String sour,TextView tv1,TextView tv2)
	{
		engStr = eng;
		chiStr = chi;
		sourceStr = sour;
		textViewEn = tv1;
		textViewZh = tv2;
		// With no source the word lists stay null and no spans exist, so no tap can reach the list
		// lookups.
		if(sour == null || "".equals(sour))
		{
			textViewEn.setText(engStr);
			textViewZh.setText(chiStr);
		}
		else
		{
			initList();
			refreshTextView();
		}
		
	}
	
	
	/**
	 * Each "#" in the CN and EN sections starts a "value$index}" entry; for example
	 * "CN#猫$1}EN#cat$1}" puts 猫 at chiWords[1] and cat at engWords[1], pairing them by index 1.
	 */
	private void initList()
	{
		try
		{
			if(sourceStr == null || "".equals(sourceStr))
				return;
			 chiWords = new ArrayList<String>();
			 engWords = new ArrayList<String>();
			 
			 // Pre-filled with empty strings so set() can place entries at any index below
			 // WordAmount, in any order.
			 for(int i = 0;i<WordAmount;i++)
			 {
				 chiWords.add("");
				 engWords.add("");
			 }
			String chiSourceStr = null;
			String engSourceStr = null;
			// The section starting first runs up to the other marker and the later one to the end;
			// if a marker is missing, substring throws and the catch leaves the lists partly
			// filled.
			int cnIndex = sourceStr.indexOf("CN");
			int enIndex = sourceStr.indexOf("EN");
			if(cnIndex < enIndex)
			{
				chiSourceStr = sourceStr.substring(cnIndex,enIndex);
				engSourceStr = sourceStr.substring(enIndex,sourceStr.length());
			}
			else
			{
				chiSourceStr = sourceStr.substring(cnIndex,sourceStr.length());
				engSourceStr = sourceStr.substring(enIndex,cnIndex);
			}
			
			String[] wordStrs = chiSourceStr.split("#");
			String word;
			int index;
			String value;
			// Starts at 1 because the piece before the first "#" is the section header.
			for(int i = 1 ;i<wordStrs.length;i++)
			{
				word = wordStrs[i];
				value = word.substring(0, word.indexOf('$'));
				index = Integer.parseInt(word.substring(word.indexOf('$')+1,word.indexOf('}')));
				chiWords.set(index, value);
			}
			
			wordStrs = engSourceStr.split("#");
			for(int i =1;i<wordStrs.length;i++)
			{
				word = wordStrs[i];
				value = word.substring(0, word.indexOf('$'));
				index = Integer.parseInt(word.substring(word.indexOf('$')+1,word.indexOf('}')));
				engWords.set(index, value);
			}
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds both texts from scratch, so highlight changes after a tap replace the old spans;
	 * the LinkMovementMethod lets the ClickableSpans receive taps.
	 */
	private void refreshTextView()
	{
		textViewEn.setTextColor(MainActivity.value.Color_senEngColor);
		textViewZh.setTextColor(MainActivity.value.Color_senChiColor);
		textViewEn.setText(getSpannableString(true));
		textViewEn.setMovementMethod(LinkMovementMethod.getInstance());
		textViewZh.setText(getSpannableString(false));
		textViewZh.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	private SpannableStringBuilder getSpannableString(boolean isEnglish)
	{
		if(isEnglish)
		{
			SpannableStringBuilder ssb = new SpannableStringBuilder(engStr);
			// Splits on whitespace and punctuation so each run of letters becomes its own
			// clickable span.
			String[] strs = engStr.split("\\s|,|\\[|\\]|\\.|\\<|\\>|\"|;|\\(|\\)|=|\\'");
			int location = 0;
			int begin = 0;
			for(String str:strs)
			{
				if(str.length() == 0)
					continue;
				// Searching from location keeps a repeated word from matching its earlier
				// occurrence; for "Hi, there" the tokens are "Hi", "" and "there", so "Hi" spans
				// 0–2, location becomes 3, and "there" is found at 4.
				begin = engStr.indexOf(str,location);
				location +=str.length()+1;
				// A token is highlighted if it is the tapped word exactly, or the Chinese word's
				// partner ignoring case.
				if(str.equals(clickedString)||relatedString.equalsIgnoreCase(str))
				{
					ssb.setSpan(new NewClickable(str,true,MainActivity.value.Color_wordSelectFront), begin, begin+str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.setSpan(new BackgroundColorSpan(MainActivity.value.Color_wordSelectBack),begin, begin+str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				else
					ssb.setSpan(new NewClickable(str,true,MainActivity.value.Color_senEngColor), begin, begin+str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			return ssb;
			
		}
		else
		{
			SpannableStringBuilder ssb = new SpannableStringBuilder(chiStr);
			String str = null;
			// Starts at 1, so a Chinese word stored at index 0 never becomes a span.
			for(int i = 1;i<WordAmount;i++)
			{
				str = chiWords.get(i);
				if(str==null || "".equals(str))
					continue;
				// Uses the first occurrence only, so a Chinese word that appears twice is linked
				// once; words not found in the sentence are skipped.
				int begin = chiStr.indexOf(str);
				int end = begin + str.length();
				if(begin >=0)
				{
					if(str.equals(clickedString)||relatedString.equalsIgnoreCase(str))
					{
						ssb.setSpan(new NewClickable(str,false,MainActivity.value.Color_wordSelectFront), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ssb.setSpan(new BackgroundColorSpan(MainActivity.value.Color_wordSelectBack), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}																												   
					else
						ssb.setSpan(new NewClickable(str,false,MainActivity.value.Color_senChiColor), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
			}
			
			return ssb;
		}
	}
	
	/**
	 * Span for one word that carries its own colour and whether it belongs to the English line.
	 */
	class NewClickable extends ClickableSpan implements View.OnClickListener
	{
		private String word;
		int color;
		private int start;
		private int end;
		private SpannableString itself;
		private boolean isEng;
		public NewClickable(int s,int e,String str,int c)
		{
			word = str;
			start = s;
			end = e;
			color = c;
		}
		public NewClickable(String str,boolean eng,int c)
		{
			word = str;
			isEng = eng;
			color = c;
		}
		@Override
		public void onClick(View widget) 
		{
			// The callback gets the word before the highlight state changes.
			if(onSentenceTextClickedCallback != null)
				onSentenceTextClickedCallback.OnSentenceTextClicked(word);
			if(isEng)
			{
				clickedString = word;
				// indexOf takes the first equal entry, so an English word listed twice pairs with
				// its lowest index; a word absent from the list gets an empty partner.
				int index = engWords.indexOf(word);
				if(index >=chiWords.size() || index == -1)
					relatedString = "";
				else
					relatedString = chiWords.get(index);
			}
			else
			{
				clickedString = word;
				int index = chiWords.indexOf(word);
				if(index>=engWords.size() || index == -1)
					relatedString = "";
				else
					relatedString = engWords.get(index);
			}
			
			refreshTextView();
		}
		/**
		 * Paints the word in the span's own colour and removes the default link underline.
		 */
		@Override
		public void updateDrawState(TextPaint ds) 
		{                    
			
			ds.setColor(color);    
			ds.setUnderlineText(false);  
			
		}
		
	}

	public String getEngStr()
	{
		return engStr;
	}


	public void setEngStr(String engStr)
	{
		this.engStr = engStr;
	}


	public String getChiStr()
	{
		return chiStr;
	}


	public void setChiStr(String chiStr)
	{
		this.chiStr = chiStr;
	}


	public String getSourceStr()
	{
		return sourceStr;
	}


	public void setSourceStr(String sourceStr)
	{
		this.sourceStr = sourceStr;
	}
	
	/**
	 * Receives the exact text of the tapped word.
	 */
	public interface OnSentenceTextClickedCallback
	{
		public void OnSentenceTextClicked(String str);
	}
	
	
}

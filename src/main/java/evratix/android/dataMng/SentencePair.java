/*
 * Parses an English/Chinese sentence pair written with inline markup and renders both lines into
 * one TextView as clickable, coloured spans. The constructor parses first and then renders. Each
 * later redraw goes through refreshTextView, which rebuilds every span from the shared fields
 * clickedString and relatedString. A click reports the item index to the SentenceManager and
 * records the word and its same-index counterpart in the other language. It then puts the word in
 * the top bar's edit text and redraws so both are highlighted.
 */
package evratix.android.dataMng;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import evratix.android.activity.MainActivity;
import evratix.android.component.TopBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SentencePair{
	private int itemIndex;
	private String engStr;
	private String chiStr;
	private String[] chiWords = null;
	private String[] engWords = null;
	/**
	 * Number of word slots per language; markup indices must fall in 0..59, because a larger index
	 * makes the array access in the init methods throw.
	 */
	private static final int WordAmount = 60;
	private TextView textView = null;
	private SentenceManager sentenceManager = null;
	/**
	 * Clicked text and its counterpart in the other language; an empty string means nothing is
	 * highlighted.
	 */
	private String clickedString = "";
	private String relatedString = "";
	private String tagEng = "";
	private String tagChi = "";
	
	public SentencePair(int index, String e, String c, SentenceManager manager, TextView tv)
	{
		itemIndex = index;
		engStr = e;
		chiStr = c;
		textView = tv;
		sentenceManager = manager;
		initEngArrayList();
		initChiArrayList();
		// Parsing must finish before rendering, since rendering searches the cleaned strings that
		// the init methods leave in engStr and chiStr.
		refreshTextView();
	}
	
	private void refreshTextView()
	{
		textView.setText(getSpannableString());
		// LinkMovementMethod is what delivers touches to the ClickableSpans; without it onClick is
		// never called.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public void clearBackgroud()
	{
		clickedString = "";
		relatedString = "";
		refreshTextView();
	}
	
	private void initEngArrayList()
	{
		if(engStr == null || engStr.equals(""))
		{
			engStr = "";
			engWords = new String[0];
			return;
		}
		
		engWords = new String[WordAmount];
		for(int i = 0; i < WordAmount; i++)
			engWords[i] = "";
		
		// Each "{N#text$M}" puts text into slot N. A repeated N with different text is appended
		// after a space, so "{3#take$0} {3#off$1}" gives engWords[3] = "take off", while an
		// identical repeat is stored once.
		Pattern p=Pattern.compile("\\{([0-9]+)#(.*?)\\$[0-9]+\\}");  
        Matcher m=p.matcher(engStr);  
        while(m.find()) 
        {
        	if(!engWords[Integer.parseInt(m.group(1))].equals("") && !engWords[Integer.parseInt(m.group(1))].equals(m.group(2)))
        		engWords[Integer.parseInt(m.group(1))] += " " + m.group(2);
        	else 
        		engWords[Integer.parseInt(m.group(1))] = m.group(2);
        }
		
		// Tag markup "{#*...*$}" may occur many times; each body is stripped of digits and markup
		// characters and added unless tagEng already contains it as a substring.
		p=Pattern.compile("\\{#\\*(.*?)\\*\\$\\}");  
        m=p.matcher(engStr);  
        while(m.find()) 
        {
        	String newTag = m.group(1).replaceAll("[0-9]", "");
        	newTag = newTag.replace("{", "");
        	newTag = newTag.replace("}", "");
        	newTag = newTag.replace("#", "");
        	newTag = newTag.replace("*", "");
        	newTag = newTag.replace("$", "");
        	
        	if(!tagEng.contains(newTag))
			{
				tagEng += " " + newTag;
			}
        }
        tagEng = tagEng.trim();
        
        engStr = getCleanStr(engStr);
	}
	
	private void initChiArrayList()
	{
		if(chiStr == null || chiStr.equals(""))
		{
			chiStr = "";
			chiWords = new String[0];
			return;
		}
		
		chiWords = new String[WordAmount];
		for(int i = 0; i < WordAmount; i++)
			chiWords[i] = "";
		
		// Same slot scheme as the English side, so English and Chinese words sharing an index are
		// counterparts.
		Pattern p=Pattern.compile("\\{([0-9]+)#(.*?)\\$[0-9]+\\}");  
        Matcher m=p.matcher(chiStr);  
        while(m.find()) 
        {
        	if(!chiWords[Integer.parseInt(m.group(1))].equals("") && !chiWords[Integer.parseInt(m.group(1))].equals(m.group(2)))
        		chiWords[Integer.parseInt(m.group(1))] += " " + m.group(2);
        	else 
        		chiWords[Integer.parseInt(m.group(1))] = m.group(2);
        }
        
        // Only the first "{##*...*$$}" tag is read here, stripped the same way as the English
        // tags.
        p=Pattern.compile("\\{##\\*(.*?)\\*\\$\\$\\}");  
        m=p.matcher(chiStr);  
        if(m.find()) 
        {
        	tagChi += " " + m.group(1);
        	String newTag = tagChi.replaceAll("[0-9]", "");
        	newTag = newTag.replace("{", "");
        	newTag = newTag.replace("}", "");
        	newTag = newTag.replace("#", "");
        	newTag = newTag.replace("*", "");
        	newTag = newTag.replace("$", "");
        	tagChi = newTag;
        }
        	
        tagChi = tagChi.trim();
        
        chiStr = getCleanStr(chiStr);
	}
	
	private String getCleanStr(String src)
	{
		String result = null;
		
		if(src == null || "".equalsIgnoreCase(src))
			return result;
		
		Pattern p = Pattern.compile("\\{[0-9]*#");
		Matcher m = p.matcher(src);
		result = m.replaceAll("");
		p = Pattern.compile("\\$[0-9]*\\}");
		m = p.matcher(result);
		result = m.replaceAll("");
		result = result.replace("{", "");
		result = result.replace("}", "");
		result = result.replace("#", "");
		result = result.replace("*", "");
		result = result.replace("$", "");
		
		return result;
	}
	
	private SpannableStringBuilder getSpannableString()
	{
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		SpannableString ss = new SpannableString(engStr);
    	// Span offsets come from searching engStr and chiStr, the same cleaned strings these
    	// SpannableStrings are built from, so they line up.
    	ss.setSpan(new ForegroundColorSpan(MainActivity.value.Color_senEngColor), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	int i = 0;
    	for(i = 0; i < engWords.length; i++)
    	{
    		SetNormalClickableStyle(engWords[i], ss, true);
    	}
    	
    	SetTagHighlightedStyle(tagEng, ss, true);
    	SetClickHighlightedStyle(clickedString, ss, true);
    	SetClickHighlightedStyle(relatedString, ss, true);
    	ssb.append(ss);
    	ssb.append("\n");
    	ss = new SpannableString(chiStr);
    	ss.setSpan(new ForegroundColorSpan(MainActivity.value.Color_senChiColor), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	for(i = 0; i < chiWords.length; i++)
    	{
    		SetNormalClickableStyle(chiWords[i], ss, false);
    	}
    	
    	SetTagHighlightedStyle(tagChi, ss, false);
    	SetClickHighlightedStyle(clickedString, ss, false);
    	SetClickHighlightedStyle(relatedString, ss, false);
    	ssb.append(ss);
    	
    	return ssb;
	}
	
	private void SetClickHighlightedStyle(String item, SpannableString ss, boolean isEng)
	{
		// The empty check also keeps the loop from spinning: indexOf("") returns its start
		// position, so endIndex would never advance.
		if(item == null || item.equals(""))
			return;
		
		int index = 0;
		int endIndex = 0;
		
		// Marks every occurrence, restarting each search at the end of the previous match; for
		// "is" in "this is" the matches start at 2 and 5.
		while (index >= 0)
		{
			if(isEng)
				index = engStr.indexOf(item, endIndex);
			else
				index = chiStr.indexOf(item, endIndex);
			
			endIndex = index + item.length();
			if(index < 0)
				return;
			
    		ss.setSpan(new BackgroundColorSpan(MainActivity.value.Color_wordSelectBack), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    		ss.setSpan(new NewClickable(item, isEng, MainActivity.value.Color_wordSelectFront), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
	
	private void SetTagHighlightedStyle(String item, SpannableString ss, boolean isEng)
	{
		if(item == null || item.equals(""))
			return;
		
		int index = 0;
		int endIndex = 0;
		
		while (index >= 0)
		{
			// On the English line a tag matches only where a space follows it, so a tag ending the
			// sentence is not marked; the span still covers just the tag itself.
			if(isEng)
				index = engStr.indexOf(item + " ", endIndex);
			else
				index = chiStr.indexOf(item, endIndex);
			
			endIndex = index + item.length();
			if(index < 0)
				return;
			
			ss.setSpan(new NewClickable(item, isEng, MainActivity.value.Color_logo), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
	
	private void SetNormalClickableStyle(String item, SpannableString ss, boolean isEng)
	{
		if(item == null || item.equals(""))
			return;
		
		int index = 0;
		int endIndex = 0;
		
		while (index >= 0)
		{
			if(isEng)
				index = engStr.indexOf(item, endIndex);
			else
				index = chiStr.indexOf(item, endIndex);
			
			endIndex = index + item.length();
			if(index < 0)
				return;
			
			if(isEng)
				ss.setSpan(new NewClickable(item, isEng, MainActivity.value.Color_senEngColor), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			else
				ss.setSpan(new NewClickable(item, isEng, MainActivity.value.Color_senChiColor), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
	
	class NewClickable extends ClickableSpan implements View.OnClickListener
	{
		private String word;
		private boolean isEng;
		private int fontColor;
		
		public NewClickable(String w, boolean isEng, int fC)
		{
			word = w;
			this.isEng = isEng;
			fontColor = fC;
		}

		@Override
		public void onClick(View widget) {
			sentenceManager.refreshClickItem(itemIndex);
			if(isEng)
			{
				clickedString = word;
				// An English text absent from engWords, such as a tag, sets clickedString but
				// returns before the top bar update and redraw.
				if(!StringArrayContains(engWords, clickedString))
					return;
				// Related text is the other language's slot with the same index: clicking "take
				// off" in slot 3 highlights chiWords[3]. An index of -1, or a slot past the other
				// array's end, clears it.
				int index = GetArrayIndex(engWords, word);
				if(index < chiWords.length && index != -1)
					relatedString = chiWords[index];
				else
					relatedString = "";
			}
			else
			{
				clickedString = word;
				// Chinese clicks skip the membership check; a word not in chiWords gets index -1
				// and an empty related string.
				int index = GetArrayIndex(chiWords, word);
				if(index < engWords.length && index != -1)
					relatedString = engWords[index];
				else
					relatedString = "";
			}
			
			TopBar.setEditText(word);
			refreshTextView();
			sentenceManager.refreshListView();
		}
		
	    @Override    
	    public void updateDrawState(TextPaint ds) {    
	         ds.setColor(fontColor);    
	         ds.setUnderlineText(false);   //去除下划线        
	    } 
	}
	
	/**
	 * Linear scan by equals; entries are never null because the init methods fill every slot with
	 * "" before parsing.
	 */
	private boolean StringArrayContains(String[] StrArray, String key)
	{
		for(int i = 0; i < StrArray.length; i++)
		{
			if(StrArray[i].equals(key))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the first matching slot, so when two slots hold the same text the lower index wins;
	 * -1 when absent.
	 */
	private int GetArrayIndex(String[] StrArray, String key)
	{
		for(int i = 0; i < StrArray.length; i++)
		{
			if(StrArray[i].equals(key))
				return i;
		}
		
		return -1;
	}
}

/*
 * Parses an English/Chinese sentence pair written with inline markup and renders it into one
 * TextView as two lines of clickable, colored spans. For each language the constructor collects
 * the words wrapped as {N#word$N} into arrays indexed by N, so the same N links an English word to
 * its Chinese counterpart, and it also collects the highlight tags; it then strips all markup.
 * Span offsets refer to these cleaned strings. A tap on a word stores it and its counterpart in
 * clickedString and relatedString, notifies the owning SentencesAssistant, and redraws with both
 * highlighted; clearBackgroud resets them.
 */
package evratix.android.ux.assist;

import android.content.Context;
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

import evratix.android.activity.R;
import valnevia.android.util.Const;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SentencePair{

    private String engStr;
    private String chiStr;
    /**
     * These stay empty arrays when a side's text is null or empty, so the span loops and the
     * counterpart lookups in onClick still work.
     */
    private String[] chiWords = new String[0];
    private String[] engWords = new String[0];
    private TextView textView = null;

    private SentencesAssistant pAdapter = null;
    /**
     * An empty string means nothing is selected; SetClickHighlightedStyle skips "".
     */
    private String clickedString = "";
    private String relatedString = "";
    /**
     * Passed back to pAdapter.refreshClickItem on every tap.
     */
    private int itemIndex;
    /**
     * Maps each English tag's text to the start offsets of its occurrences in the cleaned English
     * string.
     */
    private HashMap<String, ArrayList<Integer>> tagEngSet = new HashMap(5);
    /**
     * Distinct Chinese tag texts only; their positions are found later by searching the cleaned
     * Chinese string.
     */
    private ArrayList<String> tagChiSet = new ArrayList<String>();
    private boolean isChiSearch;
    
    /**
     * Holds the digits and { } # $ *, the markup characters that getHighlightIndex subtracts from
     * raw offsets.
     */
    HashSet<Character> specialCharSet = null;

    /**
     * Slot count for both word arrays. A marker number N of 60 or more makes the parse loops throw
     * ArrayIndexOutOfBoundsException.
     */
    private final static int WordAmount = 60;
    
    
    public SentencePair(int index, String e, String c, boolean isChi, SentencesAssistant pSA, TextView tv, Context context )
    {
    	mContext = context;
    	 // Must be filled before initEngArrayList runs, because getHighlightIndex reads it.
    	 specialCharSet = new HashSet<Character>(15);
         for (int i = '0'; i <= '9'; i++) {
             specialCharSet.add((char)i);
         }
         specialCharSet.add('{');
         specialCharSet.add('}');
         specialCharSet.add('#');
         specialCharSet.add('$');
         specialCharSet.add('*');
        itemIndex = index;
        this.engStr = e;
        this.chiStr = c;
        this.textView = tv;
        this.pAdapter = pSA;
        isChiSearch = isChi;
        // Both parsers must finish before refreshTextView, since the spans use the cleaned strings
        // and the word arrays they produce.
        initChiArrayList();
        initEngArrayList();
        refreshTextView();        
        
     
    }

    private void refreshTextView()
    {       
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        textView.setLineSpacing(mContext.getResources().getDimension(R.dimen.sent_linespace), 0);
        textView.setText(getSpannableString());
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Drops the selection highlight and rebuilds the spans.
     */
    public void clearBackgroud()
    {
    	 
    	 clickedString = "";
         relatedString = "";
         refreshTextView();
    }

    private void initEngArrayList()
    {
    	if(engStr == null || engStr.equals("") ) { return; }
    	engWords = new String[WordAmount];
        for (int i = 0; i < WordAmount; i++) {
            engWords[i] = "";
        }
    	
        int counter = 0;
        // get clickable words		 
        Pattern p = Pattern.compile("\\{([0-9]+)#(.*?)\\$[0-9]+\\}");
        Matcher m = p.matcher(engStr);
        // The counter caps the loop at 101 matches.
        while (m.find() && (counter++ <= 100)) {
            // A repeated N with the same word keeps one copy, and a different word is appended
            // with a space. For example, {3#take$3} followed later by {3#off$3} gives slot 3 "take
            // off".
            if (engWords[Integer.parseInt(m.group(1))].equals("") || engWords[Integer.parseInt(m.group(1))].equals(m.group(2))) {
                engWords[Integer.parseInt(m.group(1))] = m.group(2);
            } else {
                engWords[Integer.parseInt(m.group(1))] += " " + m.group(2);
            }
        }
        // get tag
        counter = 0;
        // English takes the double-marked tag form {##*...*$$} in a Chinese search and the single
        // form {#*...*$} otherwise; initChiArrayList uses the opposite choice.
        if(isChiSearch){
             p = Pattern.compile("\\{##\\*(.*?)\\*\\$\\$\\}");
        }else {
             p = Pattern.compile("\\{#\\*(.*?)\\*\\$\\}");
        }
        m = p.matcher(engStr);
        
        while (m.find() && (counter++ <= 100))
        {
        	String matchStr = m.group(1);
        	int oldIndex = m.start(1);
        	int newIndex =  getHighlightIndex(engStr, oldIndex);
        	//上面的index是含标记字符的正则匹配index,需取得真实index(除去 {} # $数量)
        	matchStr =  matchStr.replaceAll("[0-9]", "");
        	matchStr =  matchStr.replace("{", "").replace("}", "").replace("#", "").replace("*","").replace("$","");
        	
        	// Repeated tags collect every offset under one key.
        	if(!tagEngSet.containsKey(matchStr)){
        		ArrayList<Integer> indexList= new ArrayList<Integer>(3);
        		indexList.add(newIndex);
        		tagEngSet.put(matchStr, indexList);
        	}else{
        		tagEngSet.get(matchStr).add(newIndex);
        	}
        }

        // clean str
        engStr = getCleanStr(engStr);
    }

    //将正则匹配的index换算为去除标记字符后的真实index
    private int getHighlightIndex(String origin, int oldIndex){
        int specialCharNum = 0;
        int res = 0;
        // A digit counts only when isMarkupDigit finds it inside a wrapper, so digits in plain
        // text are not subtracted. An oldIndex of 0 returns 0.
        for(int i = 0; i < oldIndex; i++){
            char ch = origin.charAt(i);
            if(specialCharSet.contains(ch) && (ch < '0' || ch > '9' || isMarkupDigit(origin, i))){
                specialCharNum++;
            }
            res = oldIndex - specialCharNum;
        }
        return res;
    }

    // True when the digit at i is part of a "{N#" or "$N}" wrapper (valnevia's SentencePair uses it too).
    public static boolean isMarkupDigit(String s, int i){
        int a = i;
        int b = i;
        // Widens [a, b) to the whole run of digits around i before the neighbours are checked. A
        // run that touches either end of the string is never markup.
        while (a > 0 && s.charAt(a - 1) >= '0' && s.charAt(a - 1) <= '9') { a--; }
        while (b < s.length() && s.charAt(b) >= '0' && s.charAt(b) <= '9') { b++; }
        if (a == 0 || b == s.length()) { return false; }
        char before = s.charAt(a - 1);
        char after = s.charAt(b);
        return (before == '{' && after == '#') || (before == '$' && after == '}');
    }
    
    private void initChiArrayList()
    {
    	if(chiStr == null || chiStr.equals("")){ return; }
    	chiWords = new String[WordAmount];
        for (int i = 0; i < WordAmount; i++) {
            chiWords[i] = "";
        }
    	int counter = 0;
        // get clickable words		 
        Pattern p = Pattern.compile("\\{([0-9]+)#(.*?)\\$[0-9]+\\}");
        Matcher m = p.matcher(chiStr);
        while (m.find() && (counter++ <= 100)) {
            if (chiWords[Integer.parseInt(m.group(1))].equals("") || chiWords[Integer.parseInt(m.group(1))].equals(m.group(2))) {
                chiWords[Integer.parseInt(m.group(1))] = m.group(2);
            } else {
                chiWords[Integer.parseInt(m.group(1))] += " " + m.group(2);
            }
        }
     // get tag
        counter = 0;
        if(!isChiSearch){
             p = Pattern.compile("\\{##\\*(.*?)\\*\\$\\$\\}");
        }else{
             p = Pattern.compile("\\{#\\*(.*?)\\*\\$\\}");
        }
        m = p.matcher(chiStr);
        while (m.find() && (counter++ <= 100)) {
        	// Strips digits and every markup character from the tag text; the check below keeps
        	// each tag once.
        	String newTag = m.group(1).replaceAll("[0-9]", "").replace("{", "").replace("}", "").replace("#", "").replace("*","").replace("$","");
        	if(!tagChiSet.contains(newTag)){
        		tagChiSet.add(newTag);
        	}
        }
        // clean str
        chiStr = getCleanStr(chiStr);
    }
    
    private String getCleanStr(String src)
    {
    	String s = null;
    	// Returns null for null or empty input.
    	if (src == null || "".equalsIgnoreCase(src)) { return s; }
    	
    	// Removes opening wrappers such as "{#" and "{12#", then closing ones such as "$}" and
    	// "$12}". Any leftover brace, #, * or $ is deleted, including ones that were plain text.
    	Pattern p = Pattern.compile("\\{[0-9]*#"); 
    	String result = p.matcher(src).replaceAll("");
    	p = Pattern.compile("\\$[0-9]*\\}"); 
    	result = p.matcher(result).replaceAll("");
    	s = result.replace("{", "").replace("}", "").replace("#", "").replace("*","").replace("$","");
    	return s;
    }

    private SpannableStringBuilder getSpannableString()
    {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString ss = new SpannableString(engStr);
        // Styles are applied in this order: base color, word links, tag highlights, then the
        // clicked word and its counterpart. The Chinese line, after the newline, repeats the
        // sequence.
        ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.senEngColor)), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);       
        int i;
        for (i = 0; i < engWords.length; i++)
        {
            SetNormalClickableStyle(engWords[i], ss, true);        	 
        }
        
        setHighlightedForEngStr(tagEngSet, ss);
        
        SetClickHighlightedStyle(clickedString, ss, true);
        SetClickHighlightedStyle(relatedString, ss, true);
        ssb.append(ss);        
        ssb.append("\n");
        SpannableString ss1 = new SpannableString(chiStr);
        ss1.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.senChiColor)), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);       
        for (i = 0; i < chiWords.length; i++)
        {
            SetNormalClickableStyle(chiWords[i], ss1, false);
        }
        
        setHighlightedForChiStr(tagChiSet, ss1);
        
        SetClickHighlightedStyle(clickedString, ss1, false);
        SetClickHighlightedStyle(relatedString, ss1, false);
        ssb.append(ss1);
        return ssb;
    }

    private void SetClickHighlightedStyle(String item, SpannableString ss, boolean isEng)
    {
    	if (item == null || item.equals("")) { return; }
    	
       int start = 0;
       int end = 0;
       int counter = 0;
       // The counter stops the search after about 101 rounds. Each round resumes at the end of the
       // previous hit.
       while (start >= 0 && (counter++ <= 100)) {
            if (isEng) {
               start = engStr.indexOf(item, end);
            } else {
               start = chiStr.indexOf(item, end);
           }
            end = start + item.length();
            if (start < 0) { return; }
            // English hits must be bounded by the separators that isAcceptTag checks. Chinese hits
            // are taken without that check.
            if ((isEng && isAcceptTag(engStr, start, item)) || !isEng) {
                ss.setSpan(new BackgroundColorSpan(mContext.getResources().getColor(R.color.wordSelectBack)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new NewClickable(item, isEng, mContext.getResources().getColor(R.color.wordSelectFront)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
    
    private void setHighlightedForEngStr(HashMap<String, ArrayList<Integer>> map, SpannableString ss){
    	//HighLight tag
    	if(map == null || map.size() == 0){ return; }
    	
		Iterator<Map.Entry<String, ArrayList<Integer>>> iterator = map.entrySet().iterator();
		  while(iterator.hasNext()){
			  Map.Entry<String, ArrayList<Integer>> me = iterator.next();
			  String word = me.getKey();
			  ArrayList<Integer> list = me.getValue();
			  int size = list.size();
			  for(int i = 0; i < size; i++){
				  // Offsets come from getHighlightIndex and already refer to the cleaned English
				  // string.
				  ss.setSpan(new NewClickable(word, true , mContext.getResources().getColor(R.color.Logo)), list.get(i), list.get(i) + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			  }
			  
		  }
    }
    
    private void setHighlightedForChiStr(ArrayList<String> list, SpannableString ss){
    	//HighLight tag
    	if(list == null || list.isEmpty()) { return; }
    	
		Iterator<String> stringIterator = list.iterator();
		while(stringIterator.hasNext()){
			String item = stringIterator.next();
			int start = 0;
			int end = 0;
			int counter = 0;
			 // Marks every occurrence of each Chinese tag, stopping after about 101 rounds per
			 // tag.
			 while (start >= 0 ) {
				if(counter++ > 100){
					break;
				}
		           start = chiStr.indexOf(item, end);
		           end = start + item.length();
		           if(start < 0) break;
		        	ss.setSpan(new NewClickable(item, false , mContext.getResources().getColor(R.color.Logo)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        }
		}  		
    }
    
    private boolean isAcceptTag(String sens, int index, String tag)
    {
        boolean result = false;
        try {
            // A neighbour counts as a boundary only if it is listed in Const.accSimbol.
            ArrayList<String> accSimbolList = new ArrayList<String>(Arrays.asList(Const.accSimbol));
            
            int leftShift = index-1;
            int rightShift = index+tag.length();
            
            // At the start of the sentence only the right neighbour is checked. If the word is the
            // whole sentence, this substring call throws, the exception is printed and the result
            // is false.
            if((leftShift==-1) && (accSimbolList.contains(sens.substring(rightShift, rightShift+1))))
            {
                result = true;
            }
            else if ( (rightShift == sens.length())
                    && (accSimbolList.contains(sens.substring(leftShift, leftShift+1))) )
            {
                result = true;
            }
            else if( (accSimbolList.contains(sens.substring(leftShift, leftShift+1)))
                    && (accSimbolList.contains(sens.substring(rightShift, rightShift+1))) )
            {
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    private void SetNormalClickableStyle(String item, SpannableString ss, boolean isEng)
    {
    	if(item == null || item.equals("")){ return; }
    	
        int start = 0;
        int end = 0;
        int counter = 0;
        // Every occurrence gets a link, including ones inside longer words, because no boundary
        // check is made here.
        while (start >= 0 && (counter++ <= 100)) {
            if (isEng) {
                start = engStr.indexOf(item, end);
            } else {
                start = chiStr.indexOf(item, end);
            }
            end = start + item.length();
            if(start < 0) break;
            if (isEng) {
                ss.setSpan(new NewClickable(item, isEng, mContext.getResources().getColor(R.color.senEngColor)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else{
                ss.setSpan(new NewClickable(item, isEng,  mContext.getResources().getColor(R.color.senChiColor)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            
        }
    }

    /**
     * One span per marked occurrence. It carries the word, its language and its draw color.
     */
    class NewClickable extends ClickableSpan implements View.OnClickListener
    {
        private String word;
        private int fontColor;
        private boolean isEng = false;
        public NewClickable(String w, boolean isEng, int fC)
        {
            word = w;
            this.isEng = isEng;
            fontColor = fC;
        }

        public void onClick(View v)
        {
            // The adapter is told about this item before any early return below.
            pAdapter.refreshClickItem(itemIndex);
            if (isEng) {
                clickedString = word;
                // A tapped English tag that is not a linked word stops here. clickedString is
                // updated, but there is no callback and no redraw.
                if ( !StringArrayContains(engWords, clickedString) ) { return; }
                int index = GetArrayIndex(engWords, word);
                // The length check covers chiWords still being the empty default. Otherwise a word
                // in slot N pairs with chiWords[N], which may be "".
                if ( (index >= chiWords.length) || (index == -1) )
                {
                    relatedString = "";
                }
                else
                {
                    relatedString = chiWords[index];
                }
            } else {
                clickedString = word;
                // Chinese taps skip the membership check. An unknown word gives -1 and an empty
                // relatedString.
                int index = GetArrayIndex(chiWords, word);
                if ( (index >= engWords.length) || (index == -1) )
                {
                    relatedString = "";
                }
                else
                {
                    relatedString = engWords[index];
                }
            }            
            if(pAdapter.onWordClickedCallback!=null)
            	pAdapter.onWordClickedCallback.OnWordClicked(clickedString);  
            refreshTextView();
            pAdapter.refreshListView();
        }

        public void updateDrawState(TextPaint ds)
        {
            // Replaces ClickableSpan's default link look with this span's color and no underline.
            ds.setColor(this.fontColor);
            ds.setUnderlineText(false);
        }
    }


    private boolean StringArrayContains(String[] StrArray, String key)
    {

        for (int i = 0; i < StrArray.length; i++) {
            // Every slot is non-null because the parsers fill all 60 with "" before matching.
            if (StrArray[i].equals(key)) { return true; }
        }

        return false;
    }

    private int GetArrayIndex(String[] StrArray, String key)
    {

        // Returns the first matching slot, or -1 if there is none.
        for (int i = 0; i < StrArray.length; i++) {
            if (StrArray[i].equals(key)) { return i; }
        }

        return -1;
    }
    private Context mContext = null;
}

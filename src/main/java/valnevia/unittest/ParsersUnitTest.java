/*
 * Strips and parses a numbered markup that wraps each word as {n#word$n}, so words of a sentence
 * and its translation that share n can be paired. The test helpers work on fixed sample strings.
 * initChiArrayList gathers words by number into arrays and then strips the markup with
 * getCleanStr, while getTransStr only removes the tags.
 */
package valnevia.unittest;

import android.test.AndroidTestCase;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParsersUnitTest extends AndroidTestCase
{
	/**
	 * Removes each {digits# tag, then each $digits} tag, so the sample becomes "this is a tool".
	 */
	public static String getTransStr() {
		String src = "{12#this$12} {2#is$2} {3#a$3} {4#tool$4}";
		if (src != null && !"".equalsIgnoreCase(src)) {
			Pattern p = Pattern.compile("\\{[0-9]*#");
			Matcher m = p.matcher(src);
			String result = m.replaceAll("");
			System.out.println("result:" + result);
			p = Pattern.compile("\\$[0-9]*\\}");
			m = p.matcher(result);
			result = m.replaceAll("");
			System.out.println("result:" + result);
			return result;
		} else
			return null;
	}

	

	
	public static void initChiArrayList() {
		String chiStr = "{1#黛安娜$1}{2#常常$2}{3#提醒$3}{4#她$4}{5#站立$5}{6#时$6}{7#姿势$7}{8#要$8}{9#端正$9}{10#，$10}{11#在$11}{##*{12#枯草热$12}*$$}{13#病$13}{14#严重$14}{15#时$15}{16#，$16}{3#提醒$3}{18#她$18}{19#不要$19}{20#乱$20}{21#揉$21}{22#眼睛$22}{23#。$23}";
		String engStr = "{1#Diana$1} would {2#constantly$2} have to {3#remind$3} {18#her$18} to {5#stand$5} properly-and to {19#stop$19} {20#scratching$20} her {22#eyes$22} when the {#*{12#hay$12}*$} {#*{12#fever$12}*$} was bad{23#.$23}";

		if (chiStr == null || chiStr.equals("")) {
			return;
		}

		// Markup numbers index these arrays directly, so every number must be below 60; an empty
		// string marks an unfilled slot.
		int n = 60;
		String[] chiWords = new String[n];
		String[] engWords = new String[n];
		for (int i = 0; i < n; i++) {
			chiWords[i] = "";
			engWords[i] = "";
		}
		Pattern p;
		Matcher m;
		// Group 1 is the number and group 2 the text up to the first $digits}; a brace with no
		// digits after it, as in {##*, starts no match, so find moves on to the inner {12#...$12}.
		p = Pattern.compile("\\{([0-9]+)#(.*?)\\$[0-9]+\\}");
		m = p.matcher(chiStr);

		while (m.find()) { // different words with the same number are joined with a space
			// A repeated identical word, such as the second {3#提醒$3}, overwrites its slot instead
			// of being doubled.
			if (chiWords[Integer.parseInt(m.group(1))].equals("")
					|| chiWords[Integer.parseInt(m.group(1))].equals(m.group(2))) {
				// not found
				System.out.println(m.group(1) + " " + m.group(2)); // translation number
																// and string
				chiWords[Integer.parseInt(m.group(1))] = m.group(2);

			} else {
				chiWords[Integer.parseInt(m.group(1))] += " " + m.group(2);
				System.out.println(chiWords[Integer.parseInt(m.group(1))]);
			}
		}
		
		chiStr=getCleanStr(chiStr);
		m = p.matcher(engStr);

		// Both {#*{12#hay$12}*$} and {#*{12#fever$12}*$} carry 12, so engWords[12] becomes "hay
		// fever".
		while (m.find()) { // different words with the same number are joined with a space
			if (engWords[Integer.parseInt(m.group(1))].equals("")
					|| engWords[Integer.parseInt(m.group(1))].equals(m.group(2))) {
				// not found
				System.out.println(m.group(1) + " " + m.group(2)); // translation number
																// and string
				engWords[Integer.parseInt(m.group(1))] = m.group(2);

			} else {
				engWords[Integer.parseInt(m.group(1))] += " " + m.group(2);
				System.out.println(engWords[Integer.parseInt(m.group(1))]);
			}
		}
		
		
		engStr=getCleanStr(engStr);
		SpannableString spannableString = new SpannableString(chiStr);
		SpannableStringBuilder ssb = new SpannableStringBuilder();
	}
	
	private static boolean StringArrayContains(String[] StrArray, String key)
	{
		boolean flag=false;
		for(int i=0;i<StrArray.length;i++)
		{
			// The == test lets a null key match a null element; an empty array gives false.
			if(StrArray[i]==key || (key!=null && key.equals(StrArray[i])))
			{
				flag=true;
				break;
			}
		}
		return flag;
	}
		
	// strips the {n#...$n} markup and any leftover markup characters
	public static String getCleanStr(String src)
	{
		String result;
		if (src != null && !"".equalsIgnoreCase(src)) {
			Pattern p = Pattern.compile("\\{[0-9]*#");
			Matcher m = p.matcher(src);
			result = m.replaceAll("");
			System.out.println("result:" + result);
			p = Pattern.compile("\\$[0-9]*\\}");
			m = p.matcher(result);
			result = m.replaceAll("");
			System.out.println("result:" + result);
			// After both passes {#*{12#hay$12}*$} is *hay*, and stripping the leftover characters
			// leaves hay.
			result=result.replace("{", "").replace("}", "").replace("#", "").replace("*", "").replace("$", "");
			
			return result;
		} else
			return null;
	}

}

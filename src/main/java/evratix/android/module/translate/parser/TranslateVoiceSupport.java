/*
 * Holds which source and target language codes support voice. They are loaded once, when the class
 * is first used, from a string-array resource into two separate lists, and each lookup is a plain
 * membership test on one list.
 */
package evratix.android.module.translate.parser;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.utility.R;

import java.util.ArrayList;

public class TranslateVoiceSupport {
	private static ArrayList<String> sourceCodes = new ArrayList<String>();
	private static ArrayList<String> targetCodes = new ArrayList<String>();
	
	static {
		// The application instance must already exist when this class is first touched.
		String[] canVoice = BingDictionaryApplication.getInstance().getResources().getStringArray(R.array.translate_can_voice);
		// each entry has the form "sourceCode;targetCode"
		for (String can: canVoice) {
			String[] codes = can.split(";");
			// Entries that do not split into exactly two parts, such as "en" or "a;b;c", are
			// ignored.
			if (codes.length != 2) continue;
			
			sourceCodes.add(codes[0]);
			targetCodes.add(codes[1]);
		}
	}
	
	public static boolean isSourceSupported(String sourceCode) {
		return sourceCodes.contains(sourceCode);
	}
	
	public static boolean isTargetSupported(String targetCode) {
		return targetCodes.contains(targetCode);
	}
}

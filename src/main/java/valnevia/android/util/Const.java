/*
 * Groups the app's fixed values by concern in nested classes: tab name strings, on-device file
 * paths, and small int codes for download results, bar states, network state and choice, setting
 * indices and levels, and result columns. Codes are unique only within their own group, so WIFI is
 * 0 in both Web_State and Web_Choice and SMALL is 0 in both History and Font_Size. The version
 * fields and the punctuation array sit at the outer level.
 */
package valnevia.android.util;

public final class Const {

	public static final class TabName {
		public static final String LogoPage = "LogoPage";

		public static final String ResultPage = "ResultPage";

		public static final String HomePage = "HomePage";

		public static final String SettingPage = "SettingPage";
		
		public static final String AboutPage = "AboutPage";

	}

	public static final class File_Path {

		/**
		 * Every path below except the last three is built on this directory; the two download
		 * directories are spelled out in full and the word list database name is relative.
		 */
		public static final String DIR_PATH = "/data/data/evratix.android.activity";

		public static final String CACHE_PATH = DIR_PATH + "/cathe.dat";

		public static final String HIS_PATH = DIR_PATH + "/his.dat";

		public static final String SET_PATH = DIR_PATH + "/set.dat";

		public static final String HOMEPAGE_PATH = DIR_PATH + "/homePage.dat";

		public static final String DEFAULT_WORDLIST_PATH = DIR_PATH + "/1000.word";

		public static final String DEFAULT_UPLOADWORDLIST_PATH = DIR_PATH + "/1000upload.word";

		public static final String DOWNLOAD_ZIP_DIR = "/data/evratix.android.activity/zip";

		public static final String DOWNLOAD_FILE_DIR = "/data/evratix.android.activity/dict";
		
		public static final String WORDLIST100K_PATH = "wordlist100k.db";

	}

	public static final class DownType {

		public static final int LEX_ID = 0;

		public static final int SEN_ID = 1;

		public static final int BOTH_NULL = 2;

		public static final int MORE_SEN_ID = 3;

		public static final int ALL_NULL = 4;
		
		public static final int MACHINE = 5;

	}

	public static final class Bar_State {

		public static final int HOME = 0;

		public static final int RESULT = 1;

		public static final int INPUT = 2;

		public static final int SETTING = 3;

		public static final int MORE = 4;

		public static final int ABOUT = 5;

	}

	public static final class Web_State {

		public static final int WIFI = 0;

		public static final int GPRS = 1;

		/**
		 * NO_NET is -1, outside the non-negative range of the connected states, and is what
		 * DictUtil.getNetworkType returns when neither Wi-Fi nor mobile is connected or the check
		 * fails.
		 */
		public static final int NO_NET = -1;
	}

	public static final class Web_Choice {

		public static final int WIFI = 0;

		public static final int AUTO = 1;

		public static final int NONE = 2;
	}

	public static final class Setting_Value_Index {

		public static final int NET = 0;

		public static final int LANGUAGE = 1;

		public static final int HISTORY = 2;

		public static final int FONT_SIZE = 3;
	}

	public static final class Language {

		public static final int CHINESE = 0;

		public static final int ENGLISH = 1;
	}

	public static final class History {

		public static final int SMALL = 0;

		public static final int MIDDLE = 1;

		public static final int LARGE = 2;
	}

	public static final class Font_Size {

		public static final int SMALL = 0;

		public static final int MIDDLE = 1;

		public static final int LARGE = 2;
	}

	public static final class Col {

		public static final int ENG_CHI = 0;

		public static final int ENG_ENG = 1;

		public static final int CHI_ENG = 2;

		public static final int WEB = 3;

		public static final int PHRA = 4;

		public static final int SYN = 5;

		public static final int ANTI = 6;

		public static final int SENT = 7;

	}

	/**
	 * Held as a mutable double but read as an int by getAssemblyFormatVersionNumber, which
	 * truncates any fraction.
	 */
	public static double VersionNumber = 3100;
	
	public static String VersionName = "3.1.0";
	
	public static String getAssemblyFormatVersionNumber() {
		String returnStr = "";
		int temp = (int) VersionNumber;
		returnStr = returnStr + temp/1000;
		temp = temp % 1000;
		returnStr = returnStr + "." + temp/100;
		temp = temp % 100;
		returnStr = returnStr + "." + temp/10;
		temp = temp % 10;
		returnStr = returnStr + "." + temp;
		return returnStr;
	}
	
	/**
	 * Public and mutable array of five punctuation characters and the space.
	 */
	public static String[] accSimbol = { ",", ".", "'", " ", "?", "!" };
}

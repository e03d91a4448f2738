/*
 * Holds the user interface text in two parallel string rows, row 0 Chinese and row 1 English, and
 * returns the entry for the language chosen in SettingActivity. StrIndex gives each text its
 * position; both rows have 66 entries, starting with an empty string at position 0, so the
 * constants 0 to 65 line up with both rows. getUIString(int) looks a text up by position, while
 * getUIString(String) first maps a short inflection tag onto one of the positions 49 to 57 and
 * falls back to returning the tag. Position is the only link between a constant and its text, so a
 * new string must go in at the same place in both rows, and every constant after it must move up
 * by one.
 */
package evratix.android.util;

import evratix.android.activity.SettingActivity;

public final class UIString {
	// {Chinese, English}
	public final static String[][] uiStrs = {{"",
		                                    /* Flash Card       */ "看图识词",
		                                    /* Daily Sen        */ "每日英语",
		                                    /* Setting          */ "设置",
		                                    /* About            */ "关于",
		                                    /* Quit             */ "退出",
		                                    /* Online Def       */ "联网设置",
		                                    /* Auto WiFi        */ "仅在Wi-Fi环境下自动联网查询",
		                                    /* Auto Anytime     */ "总是自动联网查询",
		                                    /* Manu             */ "手动控制联网查询",
		                                    /* Language         */ "语言设置",
		                                    /* History          */ "历史记录",
		                                    /* Font Size        */ "内容文字大小",
		                                    /* Data Maintenance */ "其它",
		                                    /* Clear His        */ "清除历史记录",
		                                    /* Clear Cache      */ "清除缓存数据",
		                                    /* Bing             */ "",
		                                    /* En-Ch            */ "英汉",
		                                    /* En-En            */ "英英",
		                                    /* Ch-En            */ "汉英",
		                                    /* Web Def          */ "网络释义",
		                                    /* Phra             */ "词组",
		                                    /* Syno             */ "同义词",
		                                    /* Anto             */ "反义词",
		                                    /* Sample Sen       */ "例句",
		                                    /* Inflections      */ "词形变化",
		                                    /* More Def         */ "联网查看更多释义",
		                                    /* More Sen         */ "查看更多例句",
		                                    /* Data Loading     */ "正在加载数据...",
		                                    /* No loc def 1     */ "本地暂无\"",
		                                    /* No loc def 2     */ "\"的搜索结果，请联网查询释义。",
		                                    /* No web def 1     */ "很抱歉...\n未找到\"",
		                                    /* No web def 2     */ "\"的相关结果。",
		                                    /* Sugg             */ "您要找的是不是：",
		                                    /* Web Err          */ "网络出错，请检查您的连接状况",
		                                    /* Search His       */ "查询历史",
		                                    /* Search Sugg      */ "查询建议", 
		                                    /* Machine          */ "机器翻译",
		                                    /* Buffer           */ "[缓存]",
		                                    /* Hint             */ "输入单词或句子",
		                                    /* Ask Clear His    */ "清除历史记录?",
		                                    /* Ask Clear Cache  */ "清除网络缓存?",
		                                    /* Clear            */ "清除",
		                                    /* Cancel           */ "取消",
		                                    /* Copy Right       */ "Version : 1.0.0\n版权所有 @2012 Microsoft\n微软亚洲研究院 Engkoo 技术提供",
		                                    /* User             */ "用户许可协议",  
		                                    /* Privercy         */ "隐私声明",
		                                    /* FeedBack         */ "技术支持与反馈",
		                                    /* No Machine       */ "抱歉，没有获得机器翻译，可以尝试去Bing 中进行搜索。",
		                                    /* ADJ              */ "形容词",
		                                    /* CP               */ "比较级",
		                                    /* PP               */ "过去分词",
		                                    /* PAT              */ "过去式",
		                                    /* PL               */ "复数",
		                                    /* PRP              */ "现在分词",
		                                    /* PPS              */ "第三人称单数",
		                                    /* SP               */ "最高级",
		                                    /* s                */ "单数",
		                                    /* Audio Loading    */ "加载中...",
		                                    /* NEWVERSION       */ "有新版本可用",
		                                    /* NOWDOWNLOADING   */ "正在下载更新…",
		                                    /* SIZE             */ "大小：",
		                                    /* OKUPDATE         */ "立即下载",
		                                    /* CANCELUPDATE     */ "不再询问",
		                                    /* CHECKUDPATE      */ "检查更新版本",
		                                    /* NOUPDATE         */ "没有发现更新版本"
		},
		                                 {"", 
			                                /* Flash Card       */ "Pictures of the Day",
			                                /* Daily Sen        */ "Sentence of the Day",
			                                /* Setting          */ "Settings",
			                                /* About            */ "About",
			                                /* Quit             */ "Exit",
			                                /* Online Def       */ "Online Definitions",
			                                /* Auto WiFi        */ "Automatic on Wi-Fi",
			                                /* Auto Anytime     */ "Automatic",
			                                /* Manu             */ "Manual Only",
			                                /* Language         */ "Language",
			                                /* History          */ "History",
			                                /* Font Size        */ "Content Font Size",
			                                /* Data Maintenance */ "Others",
			                                /* Clear His        */ "Clear All History",
			                                /* Clear Cache      */ "Clear Cache",
			                                /* Bing             */ "",
			                                /* En-Ch            */ "En-Ch",
			                                /* En-En            */ "En-En",
			                                /* Ch-En            */ "Ch-En",
			                                /* Web Def          */ "Web definitions",
			                                /* Phra             */ "Phrases",
			                                /* Syno             */ "Synonyms",
			                                /* Anto             */ "Antonyms",
			                                /* Sample Sen       */ "Sample Sentences",
			                                /* Inflections      */ "Inflections",
			                                /* More Def         */ "Online Definitions",
			                                /* More Sen         */ "More Sentences",
			                                /* Data Loading     */ "Data Loading...",
			                                /* No loc def 1     */ "No results are found for \"",
			                                /* No loc def 2     */ "\".\nTrying connecting online to get more definitions.",
			                                /* No web def 1     */ "No results are found for \"",
			                                /* No web def 2     */ "\".",
			                                /* Sugg             */ "Did you mean:",
			                                /* Web Err          */ "Network error",
			                                /* Search His       */ "Search History",
			                                /* Search Sugg      */ "Suggestions",
			                                /* Machine          */ "Machine Translation",
			                                /* Buffer           */ "[buffer]",
			                                /* Hint             */ "Search from here...",
			                                /* Ask Clear His    */ "Clear all history?",
			                                /* Ask Clear Cache  */ "Clear cache?",
			                                /* Clear            */ "Clear",
			                                /* Cancel           */ "Cancel",
			                                /* Copy Right       */ "Version : 1.0.0\nCopyright @2012 Microsoft\nPowered by Engkoo, Microsoft Research Asia",
			                                /* User             */ "TOU Statement", 
			                                /* Privercy         */ "Privacy Statement",
			                                /* FeedBack         */ "Technologic Support and Feedback",
			                                /* No Machine       */ "Sorry, can't find machine translation. You may have a try in Bing. ",
			                                /* ADJ              */ "adjective",
			                                /* CP               */ "comparative",
			                                /* PP               */ "past participle",
			                                /* PAT              */ "past tense",
			                                /* PL               */ "plural",
			                                /* PRP              */ "present participle",
			                                /* PPS              */ "simple present",
			                                /* SP               */ "superlative",
			                                /* s                */ "singular",
			                                /* Audio Loading    */ "loading...",
			                                /* NEWVERSION */ "New Version Available",
			                                /* NOWDOWNLOADING */ "Downloading the latest version…",
			                                /* SIZE */ "Size:",
			                                /* OKUPDATE */ "Download Now",
			                                /* CANCELUPDATE */ "Never Ask Me Again",
			                                /* CHECKUDPATE */ "Check New Version",
			                                /* NOUPDATE         */ "No New Version Found"
		                                 }
	};
	
	/**
	 * Column positions into each row of uiStrs; the values run from 0 to 65 with no gaps, matching
	 * the row lengths.
	 */
	public final static class StrIndex {
		/**
		 * Position 0 is the empty first entry of each row.
		 */
		public final static int Home             = 0;
		public final static int Flash_Card       = 1;
		public final static int Daily_Sen        = 2;
	    public final static int Settings         = 3;
		public final static int About            = 4;
	    public final static int Quit             = 5;
	    public final static int Online_Def       = 6;
	    public final static int Auto_WiFi        = 7;
	    public final static int Auto             = 8;
	    public final static int Manu             = 9;
	    public final static int Language         = 10;
	    public final static int History          = 11;
	    public final static int Font_Size        = 12;
	    public final static int Data_Maintenance = 13;
	    public final static int Clear_His        = 14;
	    public final static int Clear_Cache      = 15;
	    /**
	     * Position 16 is an empty string in both rows, so a lookup here yields "" in either
	     * language.
	     */
	    public final static int Bing             = 16;
	    public final static int En_Ch            = 17;
	    public final static int En_En            = 18;
	    public final static int Ch_En            = 19;
	    public final static int Web_Def          = 20;
	    public final static int Phra             = 21;
	    public final static int Syno             = 22;
	    public final static int Anto             = 23;
	    public final static int Sample_Sen       = 24;
	    public final static int Inflections      = 25;
	    public final static int More_Def         = 26;
	    public final static int More_Sen         = 27;
	    public final static int Data_Loading     = 28;
	    /**
	     * Split texts: each _1 entry ends with an opening quotation mark and each _2 entry begins
	     * with a closing one, so the pair reads as one sentence when a search term is placed
	     * between them, e.g. English: No results are found for "term".
	     */
	    public final static int No_Local_Def_1   = 29;
	    public final static int No_Local_Def_2   = 30;
	    public final static int No_Web_Def_1     = 31;
	    public final static int No_Web_Def_2     = 32;
	    public final static int Sugg             = 33;
	    public final static int Web_Err          = 34;
	    public final static int Search_His       = 35;
	    public final static int Search_Sugg      = 36;
	    public final static int Machine_Trans    = 37;
	    public final static int Buffer           = 38;
	    public final static int Hint             = 39;
	    public final static int Ask_Clear_His    = 40;
	    public final static int Ask_Clear_Cathe  = 41;
	    public final static int Clear            = 42;
	    public final static int Cancel           = 43;
	    /**
	     * The text holds embedded line breaks, so it shows as several lines wherever it is
	     * displayed as is.
	     */
	    public final static int Copy_Right       = 44;
	    public final static int User             = 45;  
	    public final static int Privercy         = 46;
	    public final static int FeedBack         = 47;
	    public final static int No_Machine       = 48;
	    /**
	     * Positions 49 to 57 are the inflection labels that getUIString(String) can reach; the tag
	     * it matches for each is not always the constant's name (both "pt" and "pat" lead to PAT).
	     */
	    public final static int ADJ              = 49;
	    public final static int CP               = 50;
	    public final static int PP               = 51;
	    public final static int PAT              = 52;
	    public final static int PL               = 53;
	    public final static int PRP              = 54;
	    public final static int PPS              = 55;
	    public final static int SP               = 56;
	    public final static int S                = 57;
	    public final static int Audio_Loading    = 58;
	    /**
	     * Positions 59 to 65 hold texts about new versions: the offer, download progress, size
	     * label, the two answers and the check results.
	     */
	    public final static int NEWVERSION       = 59;
	    public final static int NOWDOWNLOADING   = 60;
	    public final static int SIZE             = 61;
	    public final static int OKUPDATE         = 62;
	    public final static int CANCELUPDATE     = 63;
	    public final static int CHECKUDPATE      = 64;
	    public final static int NOUPDATE         = 65;
	}
	
	// setting 1 holds the selected UI language index
	public static String getUIString(int id) {
		// The language value picks the row and must be 0 (Chinese) or 1 (English); any other
		// value, or an id outside 0 to 65, throws ArrayIndexOutOfBoundsException. Example: with
		// setting 1 equal to 1 and id StrIndex.Settings (3), the result is "Settings"; with the
		// setting at 0 the same id gives the Chinese entry at position 3.
		int LanguageSetValue = SettingActivity.getSettingValue(1);
		return uiStrs[LanguageSetValue][id];
	}
	
	/**
	 * Maps a tag to its label by exact, case-sensitive comparison, so "ADJ" or " adj" matches
	 * nothing and comes back unchanged. attr must not be null, since attr.equals is called on it.
	 * Two pairs of tags share a label: "pat" and "pt" both give PAT, "3pps" and "prt" both give
	 * PPS. Example: "3pps" with English selected gives "simple present"; "xyz" gives "xyz".
	 */
	public static String getUIString(String attr) {
		// The language is read before any tag is matched, even in the case where the tag itself is
		// returned and the value goes unused.
		int LanguageSetValue = SettingActivity.getSettingValue(1);
		// -1 remains when no tag matches, and then the tag itself is returned.
		int id = -1;
		if (attr.equals("adj"))
			id = StrIndex.ADJ;
		else if (attr.equals("cp"))
			id = StrIndex.CP;
		else if (attr.equals("pp"))
			id = StrIndex.PP;
		else if (attr.equals("pat") || attr.equals("pt")) 
			id = StrIndex.PAT;
		else if (attr.equals("pl")) 
			id = StrIndex.PL;
		else if (attr.equals("prp")) 
			id = StrIndex.PRP;
		else if (attr.equals("3pps") || attr.equals("prt")) 
			id = StrIndex.PPS;
		else if (attr.equals("sp")) 
			id = StrIndex.SP;
		else if (attr.equals("s")) 
			id = StrIndex.S;
		// An unmatched tag is returned as is and is never looked up in the rows, so an unknown tag
		// cannot cause an index error.
		if (id == -1)
			return attr;
		// Only reached with id between 49 and 57, so the language value is the only part of this
		// lookup that can go out of range.
		return uiStrs[LanguageSetValue][id];
	}
}

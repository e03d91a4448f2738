/*
 * Sends analytics events to MobclickAgent and holds the event-name strings that callers pass in.
 * logEvent derives the page from the context's class, logPageEvent puts page and an optional value
 * into a property map, and logNetworkEvent adds the current network type and sends the event.
 * logEventValue takes the same map plus a numeric value. The name fields are public and not final,
 * so assigning one changes the event name for every later caller.
 */
package evratix.android.utility;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengEvents {

    /**
     * The page is the runtime class's simple name; for example, an Activity of class MainActivity
     * gives page "MainActivity". A null context or null event drops the event without sending
     * anything.
     */
    public static void logEvent(String value, Context context, String event){
        if (context != null && event != null)
            logPageEvent(context.getClass().getSimpleName(), value, context, event);
    }

    public static void logPageEvent(String page, String extraValue, Context
            context, String event){
        // The page is put even when it is null, which HashMap allows, but the value is added only
        // when it is non-null and non-empty; for example, logPageEvent("Home", "", ctx, share)
        // sends only page and network.
        Map<String, String> properties = new HashMap<>();

        properties.put("page", page);
        if(extraValue != null && !extraValue.isEmpty())
            properties.put("value", extraValue);
        UmengEvents.logNetworkEvent(context, event, properties);
    }

    public static void logNetworkEvent(Context context, String event, Map<String, String> properties){
        // A null map is replaced with a new one; a map passed in is changed in place, so
        // afterwards the caller's map also holds the "network" entry, and any "network" key it
        // already had is overwritten.
        if(properties == null)
            properties = new HashMap<>();
        properties.put("network", String.valueOf(NetworkUtil.getNetworkType(context)));
        MobclickAgent.onEvent(context, event, properties);
    }

    public static void logEventValue(Context context, String event, Map<String, String> properties, long value){
        if(properties == null)
            properties = new HashMap<>();
        properties.put("network", String.valueOf(NetworkUtil.getNetworkType(context)));
        // The long value is narrowed to int, so values beyond the int range wrap around: for
        // example, 4294967297L is sent as 1.
        MobclickAgent.onEventValue(context, event, properties, (int)value);
    }


    /**
     * These strings are sent as written as the event argument of the log methods; renaming a field
     * leaves the logged name unchanged, but changing a value sends the event under a different
     * name.
     */
    public static String radioPlayNorepeat = "radio_play_norepeat";  // 播放 -- 不循环
    public static String radioPlayAll = "radio_play_all"; // 播放--整个电台循环
    public static String radioPlayLast = "radio_play_last"; // 播放--上一个
    public static String radioPlayNext = "radio_play_next"; // 播放--下一个
    public static String radioPlayChangeProgress = "radio_play_changeProgress"; // 播放--调整进度
    public static String radioControlBarPlayOrStop = "radio_controlBar_playOrStop"; // 播放--控制播放停止
    public static String radioOffDataClick = "radio_offData_click";  // 离线--用流量下载
    public static String radioOfflineTab = "radio_offline_tab";  // 离线--进入离线tab页
    public static String radioItemDownload = "radio_item_download";  // 离线--item下载
    public static String radioListenApplyTime = "radio_listen_ApplyTime";  // 离线--申请时间
    public static String radioItemProns = "radio_item_prons";  // 在线--item播放柬
    public static String radioIntoPlayPage = "radio_into_playPage"; // 历史记录点击进入播放页
    public static String radioClearPlayHistory = "radio_clear_playHistory"; // 清理播放历史记录

    /**
     * The four quality-click names mix casing, and BuildinListClick starts with a capital letter;
     * the value is sent exactly as written.
     */
    public static String myListClick = "myListClick";  // 词表质量 (点击)
    public static String myDailySentenceListClick = "myDailySentenceListClick";  // 每日一句质量 (点击)
    public static String mySampleSentenceListClick = "mySampleSentenceListClick";  // 例句大全质量 (点击)
    public static String buildinListClick = "BuildinListClick";  // 内建表质量 (点击)

    public static String addUserList = "adduserlist";  // 加自定义单词本(量)
    public static String addDailySentenceList = "adddailysentencelist";  // 加别人的每日一句本
    public static String addSampleSentenceList = "addsamplesentencelist";  // 加别人的例句大全本
    public static String addWord = "addword";  // 加单词
    public static String addDailySentence = "adddailysentence";  // 加每日一句
    public static String addSampleSentence = "addsamplesentence";  // 加例句大全
    public static String removeWord = "removeword";  // 删单词
    public static String removeDailySentence = "removedailysentence";  // 删每日一句
    public static String removeSampleSentence = "removesamplesentence";  // 删例句大全


    public static String sentTransCopy = "sent_trans_copy"; // 拍照翻译 – 复制
    public static String homeTabClick = "home_tab_click";  // 首页--点击tab
    /**
     * "Dailyword" here and "daily_word" in dailyWordEvent are two separate event names.
     */
    public static String dailyWord = "Dailyword";
    public static String usVoice = "UsVoice"; // 美式发音
    public static String ukVoice = "UkVoice"; // 英式发音
    public static String homeSentProns = "home_sent_prons";  // 首页每日一句 – 发音
    public static String dailyNews = "DailyNews"; // 首页每日新闻 – 点击
    public static String homeBtnPaste = "home_btn_paste"; // 首页”输入要查询的单词”输入框 – 点击粘贴按钮
    public static String homeCameraClick = "home_camera_click"; // 首页拍照按钮 – 点击拍照按钮
    public static String homeFeedClick = "home_feed_click"; // 首页feed流 – 普通word item点击
    public static String homeFeedRefresh = "home_feed_refresh"; // 首页feed流 – 下拉刷新
    public static String homeFeedLoadmore = "home_feed_loadmore"; // 首页feed流 – 加载更多
    public static String homeWordChange = "home_word_change"; // 首页 - 换词
    public static String homeSentenceScroll = "home_sentence_scroll"; // 首页每日一句 – 左右滑动
    public static String homeSentenceClick = "home_sentence_click"; // 首页每日一句 – 点击
    public static String homeAdvClick = "home_adv_click"; // 首页 – 广告Item点击

    public static String myNotebook = "MyNotebook"; // 我的生词本
    public static String classicalBook = "ClassicalBook"; // 经典考试
    public static String pronunciationTest = "PronunciationTest"; // 发音测试
    public static String wordQuantityTest = "WordQuantityTest"; // 词汇量测试
    public static String grammarVocabularyTest = "GrammarVocabularyTest"; // 语法精讲
    public static String aiLaboratory = "AILaboratory"; // AI实验室
    public static String wordRecite = "WordRecite"; // 生词记背
    /**
     * wordChallenge sends "WordChallenge", which is a different name from the "word_challenge"
     * sent by wordChallengeMain and wordChallengeAlt.
     */
    public static String wordChallenge = "WordChallenge"; // AI词汇测试
    public static String oralEnglish = "OralEnglish"; // AI对话
    public static String bingRadio = "BingRadio"; // Bing电台
    public static String offlineRadio = "OfflineRadio"; // 流量下载离线电台
    public static String playaudioWord = "playaudio_word"; // 播放英音/美音
    public static String playaudioSent = "playaudio_sent"; // 播放每日一句音频
    public static String playvideoSent = "playvideo_sent"; // 播放每日一句视频
    public static String socialLoginClick = "SocialLogin_Click";
    public static String socialLogin = "SocialLogin";
    public static String logout = "logout"; // 退出登录
    public static String logoutCancel = "logout_cancel"; // 点取消退出登录
    public static String notificationClick = "notification_click";
    public static String widgeClick = "widge_click";
    public static String floatClick = "float_click";
    public static String browserClick = "browser_click";

    public static String query = "query";
    public static String resultSearchHistory = "result_Search_history"; // 查词：搜索记录
    public static String resultClearHistory = "result_clear_history"; // 查词：清理搜索记录

    public static String resultSearchInnerClick = "result_Search_innerClick"; // 查词：内部查词点击
    public static String wlWordClick = "wl_word_click"; // 词表：单个单词点击放大镜
    public static String uwlWordClick = "uwl_word_click"; // 词本：放大镜

    public static String homeDailysentenceBookClick = "home_dailysentence_book_click";
    public static String dailysentenceBookClick = "dailysentence_book_click";
    public static String samplesentenceBookClick = "samplesentence_book_click";

    public static String qsSearch = "qs_Search"; // 快捷查词搜索按钮点击
    public static String mainQuickSearchButton = "main_quickSearch_button"; // 首页快速查词点击

    public static String translate = "translate";


    public static String transWordEmbeddingClick = "trans_wordEmbedding_click"; // 翻译嵌入查词点击
    public static String resultOxfordClick = "result_oxford_click";
    /**
     * feedbackClick and feedbackMenu both hold "Feedback", so their events arrive under one name;
     * when they are sent through logEvent or logPageEvent, only the page property tells them
     * apart.
     */
    public static String feedbackClick = "Feedback"; // 查看意见反馈

    public static String sentTransPaste = "sent_trans_paste"; // 拍照翻译粘贴
    public static String flashcardWordProns = "flashcard_word_prons"; // 单词记背卡片

    public static String wordStudyDetail = "wordStudydetail"; // 本次记背统计
    public static String wordReciteAddInToList = "wordRecite_AddInToList"; // 点击按钮加生词本
    public static String wordReciteStudyApplyTime = "wordRecite_Study_ApplyTime"; // 学词 时长统计
    public static String wordReciteReviewApplyTime = "wordRecite_Review_ApplyTime"; // 复习 时长统计
    public static String wordReciteStudy = "wordRecite_Study"; // 学词次数统计
    public static String wordReciteReview = "wordRecite_Review"; // 复习次数统计
    public static String wordReciteRemoveFromList = "wordRecite_RemoveFromList"; // 移除单词次数

    public static String voiceTransHomeOpen = "VoiceTrans_home_open";
    public static String voiceTranslatorRemote = "VoiceTranslatorRemote";
    public static String voiceTranRecordStart = "voiceTran_Record_start";
    public static String voiceTranSLangSelect = "voiceTran_SLang_Select";
    public static String voiceTranTLangSelect = "voiceTran_TLang_Select";
    public static String openBing = "openbing";
    public static String dictUpgrade = "dictupgrade";
    public static String promotionHomeClick = "promotion_home_click";
    public static String dailyWordEvent = "daily_word";
    public static String wordList = "word_list";
    /**
     * wordChallengeMain and wordChallengeAlt hold the same value and cannot be told apart by event
     * name.
     */
    public static String wordChallengeMain = "word_challenge";
    public static String wordChallengeAlt = "word_challenge";
    /**
     * The DwellTime and ApplyTime names carry no duration themselves; any duration must travel as
     * logEventValue's value or as a property.
     */
    public static String searchDwellTime = "search_DwellTime";
    public static String translateDwellTime = "translate_DwellTime";
    public static String loadAssoWordDwellTime = "loadAssoWord_DwellTime";
    public static String syncWordListDwellTime = "syncWordList_DwellTime";
    public static String syncSentenceListDwellTime = "syncSentenceList_DwellTime";

    public static String wordChallengeApplyTime = "wordChallenge_ApplyTime";  // 闯关 总时长

    public static String mTutorSenarioSession = "mTutor_senarioSesson";

    public static String settingToWordlist = "setting_to_wordlist"; // 设置--》生词本

    public static String basicSetting = "BasicSetting"; // 基本设置按钮点击
    public static String syncMyNotebook = "SyncMyNotebook"; // 同步生词本按钮点击
    public static String cleanCache = "CleanCache"; // 清除缓存按钮点击
    public static String cleanHistory = "CleanHistory"; // 清除历史纪录按钮点击
    public static String login = "Login"; // 登录/退出登录按钮点击
    public static String about = "About"; // 关于按钮点击
    public static String feedbackMenu = "Feedback"; // 意见反馈按钮点击
    public static String update = "Update"; // 更新按钮点击
    public static String rating = "Rating"; // 去应用市场评价按钮点击

    public static String extendWordList = "extendWordList"; // 拓展词表 - 词表目录界面
    public static String extendWordListDownload = "extendWordList_Download"; // 拓展词表 - 下载拓展词库
    /**
     * Both ShareHelper share methods log this name when the share board opens.
     */
    public static String share = "share"; // 分享内容至微信、微博、QQ
    public static String dailySenShare = "DailySenShare"; // 每日一句分享
    public static String sentenceShare = "SentenceShare"; // 例句大全分享
    public static String translateWordShare = "TranslateWordShare"; // 词典词条分享
    public static String shareApp = "ShareApp"; // 应用分享
    public static String translationShare = "t_translation_share"; // 翻译分享
    public static String feedsShare = "FeedsShare"; // 单词Feeds分享:

    public static String doWordChallengeFragment = "DoWordChallengeFragment"; // 答题
    public static String wordChallengeLevel = "WordChallengeLevel"; // 闯关查看 -- 关卡查看
    public static String checkAnswer = "checkanswer"; // 查看 -- 查看解析
    public static String continueChallenge = "continueChallenge"; // 点击 -- 继续闯关
    public static String againChallenge = "againChallenge"; // 点击 -- 再次挑战

    public static String oralLevelSelect = "oral_level_select"; // 点击等级显示语音
    public static String oralLevelRefresh = "oral_level_refresh"; // 加载刷新内容
    public static String sentTransSelectHistory = "sent_trans_selectHistory"; // 拍照翻译 – 点击拍照历史记录item
    public static String oralEnglishProns = "OralEnglish_prons"; // AI对话点击player
    public static String oralChallengeApplyTime = "oralChallenge_ApplyTime"; // AI对话  时长统计
    public static String picRecognize = "picRecognize";
    public static String pronunciationStart = "pronunciation_start"; // 发现 – 发音
    public static String pronunciationEnd = "pronunciation_end"; // 发现 – 发音
    public static String sentTransClearHistory = "sent_trans_clearHistory"; // 拍照翻译 – 清空历史记录
    public static String sentTransCameraClick = "sent_trans_camera_click"; // 拍照翻译点击拍照
    /**
     * The value has two underscores between "trans" and "result", and it is sent exactly that way.
     */
    public static String sentTransResultFullScreen = "sent_trans__result_fullScreen"; // 拍照翻译结果全屏
    public static String voiceTransEnter = "voiceTrans_enter";
    public static String realTimeVoiceTransEnter = "realTimeVoiceTrans_enter";
    public static String voiceTransStartTranslate = "voiceTrans_start_translate";
    public static String voiceTransVoice2TextDwellTime = "voiceTrans_voice2Text_DwellTime";
    public static String voiceTransTextTransDwellTime = "voiceTrans_textTrans_DwellTime";
    public static String voiceTransTransCancel = "voiceTrans_trans_cancel";
    public static String voiceTransResultPronounce = "voiceTrans_result_pronounce";
    public static String voiceTransResultCopy = "voiceTrans_result_copy";
    public static String voiceTransResultDelete = "voiceTrans_result_delete";
    public static String voiceTransResultFullScreen = "voiceTrans_result_fullScreen";
    public static String voiceTransResultShare = "voiceTrans_result_share";
    public static String diffAppSearchCopy = "diffAppSearch_Copy";

    public static String radioOnlineTab = "radio_online_tab";  // 在线电台
    public static String radioOnlineCategoryClick = "radio_onlineCategory_click";
    public static String radioOfflineList = "radio_offline_list";  // 离线电台
    public static String radioDownlading = "radio_downlading"; // 正在下载
    public static String radioPlayHistory = "radio_playHistory"; // 历史记录
    public static String radioPlayRepeat = "radio_play_repeat";  // 播放 -- 当前声音循环
}

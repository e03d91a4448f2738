package evratix.android.utility;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import evratix.android.module.login.model.LoginManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Codes and keys for trackEvent. Codes in different groups share values (code1, code1B, code1C and
 * code1D are all "1"), so the value alone does not tell them apart.
 */
public class Analytics {
    // single record data
    public static String code16 = "16";                // entry no = 16, 查词：单词模式（查词框） --- WordModeActivity, 进入单词模式
    public static String code17 = "17";                // entry no = 17, 查词：单词模式（查词框） --- WordQueryFragment, 单词查词成功
    public static String code18 = "18";                // entry no = 18, 查词：句子模式（查词框） ---  SentenceModeActivity, 进入句子模式
    public static String code19 = "19";                // entry no = 19, 查词：句子模式（查词框） ---  TranslateQueryFragment, 翻译开始
    public static String code20 = "20";                // entry no = 20, 查词：句子模式（查词框） ---  TranslateQueryFragment, 翻译成功
    public static String code21 = "21";                // entry no = 21, 查词：拍照模式（查词框） ---  CameraActivity, 进入拍照查词
    public static String code22 = "22";                // entry no = 22, 查词：拍照模式（查词框） ---  CameraActivity, 拍照查词识别成功
    public static String code23 = "23";                // entry no = 23, 查词：拍照模式（查词框）--- CameraActivity, 拍照查词（已离开界面）
    public static String code24 = "24";                // entry no = 24, 查词: 搜索extra (单词)
    public static String code25 = "25";                // entry no = 25, 查词: 搜索extra (翻译)
    public static String code26 = "26";                // entry no = 26, 查词: 搜索extra (OCR)
    public static String code27 = "27";                // entry no = 27, 翻译：点击复制按钮 ---  TranslateResultFragment ,翻译点击复制按钮
    public static String code28 = "28";                // entry no = 28, 翻译：点击粘贴按钮 ---  WordModeActivity ,翻译点击粘贴按钮
    public static String code29 = "29";                // entry no = 29, 查词：单词时间状态 --- WordModeActivity, 时间事件
    public static String code30 = "30";                // entry no = 30, 查词：句子时间状态 --- SentenceModeActivity,时间事件
    public static String code31 = "31";                // entry no = 31, 查词：句子时间状态 --- SentenceModeActivity,字数统计事件
    public static String code2 ="2";                    // entry no = 2, 查词：点击打开词典按钮 ---  SentenceModeActivity
    public static String code3 ="3";                    // entry no = 3, 每日一句 点击
    public static String code1 ="1";                    // entry no = 1, 每日词霸点击
    public static String code4 ="4";                    // entry no = 4, 有道查词结果点击次数
    public static String code5 ="5";                    // entry no = 5, 必应查词结果点击次数
    public static String code6 ="6";                    // entry no = 6, 牛津查词结果点击次数
    /**
     * code0A to code0G are all "0".
     */
    public static String code0A = "0";
    public static String code0B = "0";
    public static String code0C = "0";
    public static String code0D = "0";
    public static String code0E = "0";
    public static String code0F = "0";
    public static String code0G = "0";
    public static String clickAction = "click";
    public static String pasteAction = "paste";
    public static String code1B = "1";                   // entry no = 1, 启动
    public static String code2B = "2";                   // entry no = 2, 词表：点击 ---  TeamWordFragment
    public static String code3B = "3";                   // entry no = 3, 词表：点击 ---  IncWordFragment  .  WordFragment

    public static String code20B = "20";                  // entry no = 20, 加锁词表：点击 ---  LockedWordFragment
    public static String code21B = "21";                  // entry no = 21, 拓展词表1：点击 ---  ExtendWordFragment.VocabularyLibraryActivity
    public static String code22B = "22";                  // entry no = 22, 拓展词表2：点击 ---  PhraseLibraryActivity
    public static String code23B = "23";                  // entry no = 23, 拓展词表3：点击 ---  IncWordFragment, UserList

    public static String code1C = "1";                   // entry no = 1, 我的词本：点击
    public static String code2C = "2";                   // entry no = 2, 我的词本：点击每日一句--- DailySentenceFragment
    public static String code3C = "3";                   // entry no = 3, 每日一句编辑本：点击星星 --- DailySentenceFragment
    public static String code4B = "4";                   // entry no = 4, 我的词本：点击查词界面 --- DailySentenceFragment
    public static String code5B = "5";                   // entry no = 5, 我的词本：点击例句大全 --- SampleSentenceFragment
    public static String code1D = "1";                   // entry no = 1, 用户设置1：点击基本设置 --- SettingsFragment
    public static String code2D = "2";                   // entry no = 2, 用户设置2：点击同步生词本 --- SettingsFragment
    public static String code3D = "3";                   // entry no = 3, 用户设置3：点击清除缓存 --- SettingsFragment
    public static String code4C = "4";                   // entry no = 4, 用户设置4：点击清除历史记录 --- SettingsFragment
    public static String code5C = "5";                   // entry no = 5, 用户设置5：点击退出登录 --- SettingsFragment
    public static String code6B = "6";                   // entry no = 6, 用户设置6：点击关于必应词典 --- SettingsFragment
    public static String code7 = "7";                   // entry no = 7, 优学：删除 ---  TeamWordFragment,IncWordFragment,DailySentenceFragment,SampleSentenceFragment
    public static String code8 = "8";                   // entry no = 8, 优学：加词确认 ---  IncWordFragment
    public static String code9 = "9";                   // entry no = 9, 优学：加词 --- TranslateResultFragment
    public static String code10 = "10";                 // entry no = 10, 优学：删词 --- TranslateResultFragment
    public static String code11 = "11";                 // entry no = 11, 优学：加每日一句 --- DailySentenceFragment, 自动联想
    public static String code12 = "12";                 // entry no = 12, 优学：删除每日一句 --- DailySentenceFragment
    public static String code13 = "13";                 // entry no = 13, 优学：加例句大全 --- SampleSentenceFragment, 自动联想
    public static String code14 = "14";                 // entry no = 14, 优学：删除例句大全 --- SampleSentenceFragment
    public static String code15 = "15";                 // entry no = 15, 优学：例句列表点击 --- DailySentenceFragment
    // back ground data
    public static String pidKey = "pid";                           // key pid
    public static String tsKey = "ts";                             // key ts 时间戳
    public static String uidKey = "uid";                           // key uid 用户身份标识
    public static String actionKey = "action";                     // key action 动作
    public static String queryKey = "query";                       // key query 词典词条
    public static String urlKey = "url";                           // key url 图片的url
    /**
     * urlKey2 equals urlKey, so putting both into one params map keeps only the value put last.
     */
    public static String urlKey2 = "url";                          // key url 每日词霸图片的url
    public static String titleKey = "title";                       // key 每日词霸图片title
    public static String wordEnKey = "word_en";                    // key 英文单词
    public static String statusKey = "status";                     // key 用户状态：记录用户登录退出状态
    public static String dateKey = "date";                         // key 模块下载时间
    public static String returnKey = "return";                     // key 模块下载结构
    public static String fidKey = "fid";                           // key 字段模块对应的id
    public static String isRecKey = "isRec";                       // key 模块对应的读者推荐值
    public static String itemIdsKey = "itemids";                   // key 模块中item对应的id，用逗号隔开
    public static String usSlideKey = "uslide";                    // key tab向左滑动次数
    public static String dSlideKey = "dslide";                     // key tab向右滑动次数

    /**
     * These are values, not keys, despite the names.
     */
    public static String usVoiceKey = "us";                   // code for key us
    public static String ukVoiceKey = "uk";                   // code for key uk

    public static String indexKey = "index";                 // key 做题索引
    public static String typeKey = "type";                   // key 答题类型
    public static String nameKey = "name";                   // key 词表的名字
    public static String sentenceKey = "sentence";          // key 每日一句的英文句子

    // real-time voice translation (RealTimeVoiceTranslateActivity): the event and the actions of the popup above the keyboard
    public static String realtimeSttEvent = "realtimestt";
    public static String popupTranslate = "popup_translate";
    public static String popupHideKeyboard = "popup_hidekeyboard";
    public static String popupClear = "popup_clear";

    /**
     * Formats the time as "yyyy-MM-dd HH:mm:ss" in the device's default time zone, with no zone
     * marker.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The event name is category + "-" + action; for example, "query" and "click" give
     * "query-click". Exceptions are printed, never thrown to the caller.
     */
    public static void trackEvent(Context context, String category, String action, Map<String,String> params){
        try{
            // Nothing is sent when this call returns null.
            if(com.microsoft.a.b.d_2.a()!=null)
                com.microsoft.a.b.d_2.a().a(category +"-"+action, buildParams(context,params));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static Map<String, String> buildParams(Context context, Map<String,String> params){
        Map<String,String> results = new ArrayMap<String, String>();
        // pid is always code1B ("1"). pid, ts and uid go in first, so caller params with the same
        // keys replace them.
        results.put(pidKey,code1B);
        results.put(tsKey,dateFormat.format(new Date()));
        results.put(uidKey,getUserId(context));
        // Null or empty params send only the three default entries.
        if(params != null && params.size()> 0){
            for(Map.Entry<String,String> entry: params.entrySet()){
                results.put(entry.getKey(),entry.getValue());
            }
        }
        return results;
    }

    /**
     * Falls back to the device UUID when no logged-in user ID is available, so uid is never taken
     * from an empty login.
     */
    private static String getUserId(Context context){
        String results = LoginManager.getInstance(context).getUserId();
        if(results == null|| results.isEmpty())
            results = AppConfig.getDeviceUuid(context).toString();
        return results;
    }
}

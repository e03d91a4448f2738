/*
 * Collects static helpers for the radio module: fetching and parsing the source and article XML
 * feeds, starting background fetch and download tasks on new threads, downloading images, opening
 * the player and container screens, keeping play mode and play name in the bingradio preferences,
 * formatting durations and scrolling list views to a titled entry. fetchXmlList pairs the GET
 * stream from HttpUtil with RadioXmlParser and turns every failure into an Exception carrying one
 * of two user-facing messages. Apart from the two non-final URL strings, the only shared state is
 * the preferences file, whose keys must match between each getter and setter.
 */
package evratix.android.module.radio.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ListView;
import android.widget.Toast;

import evratix.android.module.radio.activity.BingRadioContainerActivity;
import evratix.android.module.radio.activity.PlayActivity;
import evratix.android.module.radio.datamodel.DownloadItem;
import evratix.android.module.radio.datamodel.PlayHistoryItem;
import evratix.android.module.radio.download.DownloadTask2;
import evratix.android.module.radio.download.RadioFetchTask;
import evratix.android.module.radio.download.RadioQueryTask;
import evratix.android.module.radio.download.RadioRequestTask;
import evratix.android.utility.HttpUtil;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked"})
public class RadioHelper {

    // These are the fetchType codes that fetchXmlList switches on to pick a parser.
    public static final int FETCH_SOURCES = 1;
    public static final int FETCH_ARTICLES = 2;
    public static final int MESSAGE_CODE_1 = 1;
    public static final int MESSAGE_CODE_2 = 2;
    public static final int MESSAGE_CODE_3 = 3;
    public static final int MESSAGE_CODE_9 = 9;
    public static final int MESSAGE_CODE_10 = 10;
    public static final int MESSAGE_CODE_88 = 88;
    public static final int MESSAGE_CODE_89 = 89;
    public static final int MESSAGE_CODE_90 = 90;
    public static final int MESSAGE_CODE_91 = 91;
    public static final int MESSAGE_CODE_92 = 92;
    public static final int MESSAGE_CODE_93 = 93;
    public static final int MESSAGE_CODE_94 = 94;
    public static final int MESSAGE_CODE_95 = 95;
    public static final int MESSAGE_CODE_96 = 96;
    public static final int MESSAGE_CODE_97 = 97;
    public static final int MESSAGE_CODE_98 = 98;
    public static final int MESSAGE_CODE_99 = 99;
    public static final int MESSAGE_CODE_100 = 100;

    // getCategoryId returns only CATEGORY_MEIYIN_MANSU, one of the four categories numbered 21 to
    // 24, or CATEGORY_HOT_ARTICLE.
    public static final int CATEGORY_ID_0 = 0;
    public static final int CATEGORY_ID_1 = 1;
    public static final int CATEGORY_ID_2 = 2;
    public static final int CATEGORY_MEIYIN_MANSU = 4;
    public static final int CATEGORY_FAMOUS_SPEECH = 21;
    public static final int CATEGORY_ECONOMIST = 22;
    public static final int CATEGORY_FAMOUS_PEOPLE = 23;
    public static final int CATEGORY_BUSINESS_ENGLISH = 24;
    public static final int CATEGORY_ID_5 = 5;
    public static final int CATEGORY_ID_6 = 6;
    public static final int CATEGORY_HOT_ARTICLE = -1;
    public static final String SOURCE_URL = "https://radio-feeds.example/RadioService.svc/getSource";
    public static final String HOT_ARTICLE_URL = "https://radio-hot.example/RadioService.svc/gethotarticle";
    // These two texts become the message of the Exception thrown by fetchXmlList: the first when
    // no stream opens, the second when parsing fails.
    public static final String MSG_TRANSFER_FAILED = "数据传输失败，请重试!";
    public static final String MSG_CHECK_NETWORK = "数据传输失败，请检查您的网络状况，然后重试一下!";
    // Not final, so any code can reassign these prefixes; each ends with the sourceid= parameter,
    // ready for a source id to be appended.
    public static String ARTICLE_URL = "https://radio-feeds.example/RadioService.svc/getarticle?sourceid=";
    public static String LISTEN_ARTICLE_URL = "https://radio-feeds.example/RadioService.svc/getlistenarticle?sourceid=";

    // Being static and synchronized, only one feed fetch runs at a time across all threads. A null
    // stream throws MSG_TRANSFER_FAILED, any parser exception, including a non-numeric ID tag, is
    // replaced by MSG_CHECK_NETWORK, and an unrecognised fetchType returns null.
    public static synchronized ArrayList fetchXmlList(String uri, int fetchType) throws Exception {
        ArrayList result = null;
        InputStream in = null;
        in = HttpUtil.openGetStream(uri, "application/xml", "UTF-8");
        if (in == null) {
            throw new Exception(MSG_TRANSFER_FAILED);
        }
        try {
            switch (fetchType) {
                case FETCH_SOURCES:
                    result = RadioXmlParser.parseSources(in);
                    break;
                case FETCH_ARTICLES:
                    result = RadioXmlParser.parseArticles(in);
                    break;
            }
        } catch (Exception e) {
            throw new Exception(MSG_CHECK_NETWORK);
        }
        return result;
    }

    // Each start method wraps the handler and arguments in a task object, starts it on a fresh
    // thread and returns at once without waiting for it.
    public static void startArticleListTask(Handler handler, String uri, int fetchType) {
        RadioRequestTask task = new RadioRequestTask(handler, uri, fetchType);
        new Thread(task).start();
    }

    public static void startArticleFetchTask(Handler handler, String uri, int fetchType, int requestType) {
        RadioQueryTask task = new RadioQueryTask(handler, uri, fetchType, requestType);
        new Thread(task).start();
    }

    public static void startSourceFetchTask(Handler handler, String uri) {
        RadioFetchTask task = new RadioFetchTask(handler, uri);
        new Thread(task).start();
    }

    public static void startDownloadTask(Handler handler, String uri, String savePath, long totalLen) {
        DownloadTask2 task = new DownloadTask2(handler, uri, savePath, totalLen);
        new Thread(task).start();
    }

    // Returns null for a malformed URL, and also when connecting or reading throws an IOException,
    // whose stack trace is printed; BitmapFactory.decodeStream also returns null for data it
    // cannot decode.
    public static Bitmap downloadBitmap(String uri) {
        URL serverUrl = null;
        try {
            serverUrl = new URL(uri);
        } catch (MalformedURLException e) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) serverUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream in = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static void openPlayActivity(Context context) {
        Intent intent = new Intent(context, PlayActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not itself an
        // activity, such as an application or service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // The network check runs only when bMore is false and defaultPage is 1; in every other case
    // the container opens with defaultPage passed as the bottom_index extra. If that one case
    // finds no network, a toast is shown and nothing opens.
    public static void openContainerActivity(Context context, int defaultPage, boolean bMore) {
        boolean bOpenActivity = true;
        if (!bMore) {
            if (defaultPage == 1) {
                // -1 means no network connection
                if (NetworkUtil.getNetworkType(context) == NetworkUtil.NETWORK_NONE) {
                    Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
                    bOpenActivity = false;
                }
            }
        }
        if (bOpenActivity) {
            Intent intent = new Intent(context, BingRadioContainerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bottom_index", defaultPage);
            context.startActivity(intent);
        }
    }

    // Reads playMode from the private bingradio preferences, defaulting to 0 when it was never
    // set.
    public static int getPlayMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("bingradio", Context.MODE_PRIVATE);
        int mode = preferences.getInt("playMode", 0);
        return mode;
    }

    public static void setPlayMode(Context context, int playMode) {
        SharedPreferences preferences = context.getSharedPreferences("bingradio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("playMode", playMode);
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }

    public static String getPlayName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("bingradio", Context.MODE_PRIVATE);
        String name = preferences.getString("playName", null);
        return name;
    }

    public static void setPlayName(Context context, String playName) {
        SharedPreferences preferences = context.getSharedPreferences("bingradio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("playName", playName);
        editor.commit();
    }

    // Drops whole days, splits the rest into hours, minutes and seconds, and zero-pads each to two
    // digits; hours are shown only when nonzero. For 3725000 ms this gives hour 1, min 2, sec 5
    // and returns 01:02:05; 65000 ms returns 01:05; 90000000 ms, 25 hours, wraps to 01:00:00.
    public static String formatDuration(long durationMs) {
        long tmp = durationMs;
        tmp = tmp % (1000 * 3600 * 24);
        long hour = tmp / (1000 * 3600);
        tmp = tmp % (1000 * 3600);
        long min = tmp / (1000 * 60);
        tmp = tmp % (1000 * 60);
        long sec = tmp / 1000;
        tmp = tmp % 1000;
        long ms = tmp;
        String text_hour = hour < 10 ? "0" + hour : "" + hour;
        String text_min = min < 10 ? "0" + min : "" + min;
        String text_sec = sec < 10 ? "0" + sec : "" + sec;
        String text_ms = ms < 10 ? "00" + ms : ms < 100 ? "0" + ms : "" + ms;
        int h = Integer.valueOf(text_hour);
        if (h > 0) {
            return text_hour + ":" + text_min + ":" + text_sec;
        }
        return text_min + ":" + text_sec;
    }

    // Each scroll method selects the first entry whose title equals title and puts it at the top
    // of the list view; with no match the index stays 0, so the view scrolls to the top. Every
    // entry's title must be non-null, because equals is called on it.
    public static void scrollToTitle(List<Map<String, String>> list, String title, ListView lView) {
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("title").equals(title)) {
                index = i;
                break;
            }
        }
        lView.setSelectionFromTop(index, 0);
    }

    public static void scrollToArticle(ArrayList<DownloadItem> list, String title, ListView lView) {
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTitle().equals(title)) {
                index = i;
                break;
            }
        }
        lView.setSelectionFromTop(index, 0);
    }

    public static void scrollToHistory(ArrayList<PlayHistoryItem> list, String title, ListView lView) {
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTitle().equals(title)) {
                index = i;
                break;
            }
        }
        lView.setSelectionFromTop(index, 0);
    }

    // Compares title against localized string resources in a fixed order and returns the first
    // matching category. A null context or an unmatched title also yields CATEGORY_HOT_ARTICLE, so
    // the result alone does not tell a hot-article title from an unknown one.
    public static int getCategoryId(Context context, String title) {
        if (context != null) {
            if (context.getResources().getString(R.string.meiyinmansu).equals(title)) {
                return CATEGORY_MEIYIN_MANSU;
            } else if (context.getResources().getString(R.string.radioFamousSpeech).equals(title)) {
                return CATEGORY_FAMOUS_SPEECH;
            }
            else if(context.getResources().getString(R.string.radioEconomist).equals(title)){
                return CATEGORY_ECONOMIST;
            }else if(context.getResources().getString(R.string.radioFamousPeople).equals(title)){
                return CATEGORY_FAMOUS_PEOPLE;
            }else if(context.getResources().getString(R.string.radioBusinessEnglish).equals(title)){
                return CATEGORY_BUSINESS_ENGLISH;
            } else if (context.getResources().getString(evratix.android.activity.R.string.hot_article).equals(title)) {
                return CATEGORY_HOT_ARTICLE;
            }
        }
        return CATEGORY_HOT_ARTICLE;
    }
}

/*
 * Wraps a Retrofit ApiService with helpers that build full request URLs and bodies for word
 * lookup, speech recognition, translation, pronunciation rating, conversation content and
 * advertisement calls. Every instance shares one lazily built static OkHttpClient with a disk
 * cache, the app interceptor and body-level logging. Constructing an instance builds that client
 * on first use, then creates the Retrofit service on top of it. Most helpers return the service's
 * Observable unchanged, so callers pick the threads; searchWord alone subscribes on the IO
 * scheduler and delivers on the Android main thread.
 */
package evratix.api;

import android.text.TextUtils;
import android.util.Log;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.mvp.bean.AdvResult;
import evratix.android.mvp.bean.SceneConversation.SceneConversationData;
import evratix.android.mvp.bean.SceneConversation.SceneScoreBean;
import evratix.android.mvp.bean.TranslateBottomAdvResult;
import evratix.android.mvp.entity.EngConversationData;
import evratix.android.mvp.entity.PronunciationResult;
import evratix.android.mvp.entity.WordPronunciations;
import evratix.android.utility.TextUtil;

import evratix.network.client.AppInterceptor;
import evratix.network.client.ClientConfig;
import evratix.network.logging.LoggingInterceptor;
import evratix.api2.ApiService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.JsonParser;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import java.io.File;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 词典网络请求接口
 */

public class DictionaryApi {

    public static final String VALNEVIA_BASE_URL = "https://lookup-host.example/";
    public static final String DICT_BASE_URL = "https://api-host.example";

    // 缓存过期时间
    public static final int MINUTE_SECONDS = 60 * 1;
    /**
     * Cache lifetimes in seconds: 60, 86400 and 604800.
     */
    public static final int DAY_SECONDS = 60 * 60 * 24;
    public static final int WEEK_SECONDS = 60 * 60 * 24 * 7;

    public static final String CACHE_CONTROL_PREFIX = "Cache-Control: public, max-age=";
    /**
     * Evaluates to "only-if-cached, max-stale=604800", so stale cached data up to one week old is
     * allowed.
     */
    public static final String OFFLINE_CACHE_CONTROL = "only-if-cached, max-stale=" + WEEK_SECONDS;
    public static final String NO_CACHE_CONTROL = "max-age=0";

    private final ApiService apiService;
    /**
     * Static so that every DictionaryApi instance reuses one client, connection pool and disk
     * cache.
     */
    private static OkHttpClient httpClient;

    /**
     * Returns a new object on each call, but the expensive HTTP client underneath is built only
     * once.
     */
    public static DictionaryApi getInstance() {
        return new DictionaryApi();
    }

    // 实例化 Retrofit，并初始化网络请求接口ApiService
    private DictionaryApi() {
        // Must run before the builder below, which reads the static httpClient. Retrofit tries
        // converters in the order they are added, so the scalars converter handles String results
        // as raw text and Gson handles the bean types.
        initClient();

        //使用retrofit实现网络请求
        apiService = new Retrofit.Builder()
                .baseUrl(VALNEVIA_BASE_URL)
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    private void initClient() {
        // 通过拦截器日志记录HTTP请求数据和响应数据
        LoggingInterceptor.Logger myLogger = new LoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // Non-empty messages are logged whether or not they parse as JSON, since the catch
                // logs them too; empty or null messages are dropped.
                try {
                    if (!TextUtils.isEmpty(message)) {
                        JsonParser parser = new JsonParser();
                        parser.parse(message);
                        Log.i("okhttp", message);
                    }
                } catch (Exception e) {
                    Log.i("okhttp", message);
                }
            }
        };

        // 声明日志类
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor(myLogger);
        // 设定日志Level
        loggingInterceptor.setLevel(LoggingInterceptor.Level.BODY);

        // Double-checked locking: the inner check stops two threads that both passed the outer
        // check from building two clients. A logger built by a later instance is discarded because
        // the client already exists.
        if (httpClient == null) {
            synchronized (DictionaryApi.class) {
                if (httpClient == null) {
                    // A 100 MiB (104857600 byte) HTTP cache in the "HttpCache" folder under the
                    // app cache directory.
                    Cache httpCacheDirectory = new Cache(new File(BingDictionaryApplication.getInstance().getCacheDir(), "HttpCache"), 100 * 1024 * 1024);

                    httpClient = new OkHttpClient.Builder()
                            .cache(httpCacheDirectory)
                            .protocols(ClientConfig.protocols)
                            .connectionSpecs(ClientConfig.connectionSpecs)
                            .addInterceptor(new AppInterceptor(BingDictionaryApplication.getInstance()))
                            .addInterceptor(loggingInterceptor)
                            .retryOnConnectionFailure(true)
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .build();
                }


            }
        }
    }

    public Observable<String> fetchWord(String query) {
        return this.apiService.queryWord(query);
    }

    public Observable<String> searchWord(String query) {
        // query is URL-encoded before concatenation. For "hello":
        // ".../api/Word?query=hello&count=19&ZUMO-API-VERSION=2.0.0".
        String url = DICT_BASE_URL + "/api/Word?query=" + TextUtil.urlEncode(query) + "&count=" + 19 + "&" + "ZUMO-API-VERSION" + "=" + "2.0.0";
        // The only helper that sets threads itself; results arrive on the main thread, ready for
        // UI updates.
        return this.apiService.searchWord(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<String> recognizeSpeech(String clientId, String localString, String bodyType, byte[] wavBody) {
        String url = DictionaryApi.DICT_BASE_URL + "/api/SpeechRecognition?clientId=" + clientId + "&localString=" + localString;
        // Sends the whole array as the body and passes its byte count as a string; a null wavBody
        // throws at wavBody.length.
        RequestBody body = RequestBody.create(MediaType.parse("*/*;charset=utf-8"), wavBody, 0, wavBody.length);
        return this.apiService.recognizeSpeech(url, bodyType, body, String.valueOf(wavBody.length));
    }

    /**
     * from must be non-null, since equalsIgnoreCase is called on it.
     */
    public Observable<String> translateArray(String text, String from, String to) {
        // The encoded text is wrapped in a single namespaced string element, forming a one-item
        // text array.
        String arrayText = String.format("<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">%1$s</string>", TextUtil.encodeText(text));
        String body;
        // 源语言为unk时不指定From
        if (from.equalsIgnoreCase("unk")) {
            // With a source of "unk" in any case, the From element is left out.
            body = String.format("<TranslateArrayRequest><AppId/><Options/><Texts>%1$s</Texts><To>%2$s</To></TranslateArrayRequest>", arrayText, to);
        } else {
            body = String.format("<TranslateArrayRequest><AppId/><From>%1$s</From><Options/><Texts>%2$s</Texts><To>%3$s</To></TranslateArrayRequest>", from, arrayText, to);
        }
        // The length passed is the body's byte count in the platform default charset, not its
        // character count.
        return this.apiService.translateArray(DICT_BASE_URL + "/Translate/Array", body, String.valueOf(body.getBytes().length));
    }

    public Observable<String> translateText(String text, String from, String to) {
        String url = DICT_BASE_URL + "/Translate/Text?to=" + to;
        // With to "de" and from "en" the URL becomes ".../Translate/Text?to=de&from=en"; with from
        // "UNK" it stays ".../Translate/Text?to=de".
        if (!"unk".equalsIgnoreCase(from)) {
            url += "&from=" + from;
        }
        String textEncoded = TextUtil.encodeText(text);
        return apiService.translateText(url, textEncoded);
    }

    public Observable<AdvResult> getAdvertisement() {
        // Takes a fixed absolute address, unlike the other helpers, which build on DICT_BASE_URL.
        return apiService.getAdvertisement("https://storage-host.example/app/android/adv.json");
    }

    /**
     * Hands the given URL straight to the service with no changes.
     */
    public Observable<String> fetchPage(String url) {
        return this.apiService.fetchPage(url);
    }

    public Observable<EngConversationData> getEngConversation(String type) {
        // The type value is URL-encoded before it goes into the query.
        String url = DICT_BASE_URL + "/api/engConversation?type=" + TextUtil.urlEncode(type);
        return this.apiService.getEngConversation(url);
    }

    /**
     * Sends the audio the same way as recognizeSpeech, with data type 2 and the audio/wav MIME
     * type set in the query.
     */
    public Observable<PronunciationResult> ratePronunciation(String text, String bodyType, byte[] wavBody) {
        String url = DICT_BASE_URL + "/btutorapi/pronrate?text=" + text + "&datatype=2&mimetype=audio/wav";
        RequestBody body = RequestBody.create(MediaType.parse("*/*;charset=utf-8"), wavBody, 0, wavBody.length);
        return this.apiService.ratePronunciation(url, bodyType, body, String.valueOf(wavBody.length));
    }

    public Observable<WordPronunciations> getLexicon(String word) {
        String url = DICT_BASE_URL + "/api/Lexicon?q=" + word;
        return this.apiService.getLexicon(url);
    }

    /**
     * The platform is fixed at 0 in the query.
     */
    public Observable<TranslateBottomAdvResult> getTranslateBottomAdv(){
        String url = DICT_BASE_URL + "/api/adv/translateBottom?platform=0";
        return this.apiService.getTranslateBottomAdv(url);
    }

    public Observable<SceneConversationData> getSceneConversation(String token) {
        String url = DICT_BASE_URL + "/api/sceneConversation?type=" + TextUtil.urlEncode(token);
        return this.apiService.getSceneConversation(url);
    }

    /**
     * Unlike ratePronunciation, no body type is passed; all three text fields are URL-encoded.
     */
    public Observable<SceneScoreBean> rateSceneChat(String question,String expAnswer,String keywords,byte[] wavBody){
        String url = DICT_BASE_URL+"/btutorapi/chatrate?question=" + TextUtil.urlEncode(question) + "&expAnswer="
                + TextUtil.urlEncode(expAnswer) + "&keywords=" + TextUtil.urlEncode(keywords) +
                "&dataType=2&mimeType=audio/wav";
        // The byte count of wavBody is passed as a string alongside the body.
        RequestBody body = RequestBody.create(MediaType.parse("*/*;charset=utf-8"), wavBody, 0, wavBody.length);
        return this.apiService.rateSceneChat(url, body, String.valueOf(wavBody.length));
    }

}

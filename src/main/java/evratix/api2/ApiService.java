/*
 * Declares the HTTP calls as RxJava Observables, and Retrofit builds each request when the
 * Observable is subscribed. Where a method takes @Url, that value replaces the base URL for the
 * call.
 */
package evratix.api2;

import evratix.android.mvp.bean.AdvResult;
import evratix.android.mvp.bean.SceneConversation.SceneConversationData;
import evratix.android.mvp.bean.SceneConversation.SceneScoreBean;
import evratix.android.mvp.bean.TranslateBottomAdvResult;
import evratix.android.mvp.entity.EngConversationData;
import evratix.android.mvp.entity.PronunciationResult;
import evratix.android.mvp.entity.WordPronunciations;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The Retrofit interface behind evratix.api.DictionaryApi. Most calls pass the full URL, which
 * DictionaryApi builds; the rest are relative to its base URL.
 */
public interface ApiService {

    /** Posts a share message (ShareHelper's XML) and answers the page URL to share. */
    @Headers("Content-Type: text/xml; charset=utf-8")
    @POST("api/share")
    Observable<String> queryWord(@Body String message);

    /**
     * Plain GET of a full URL; the reply body comes back as text for the caller to parse.
     */
    @GET
    Observable<String> searchWord(@Url String url);

    /**
     * The caller gives the content type and length for each request, so they must match the
     * RequestBody sent.
     */
    @POST
    Observable<String> recognizeSpeech(@Url String url, @Header("Content-Type") String bodyType,
                                       @Body RequestBody body, @Header("Content-Length") String length);

    /**
     * XML body with a fixed content type; the caller gives the length as text.
     */
    @Headers("Content-Type: text/xml; charset=utf-8")
    @POST
    Observable<String> translateArray(@Url String url, @Body String body, @Header("Content-Length") String length);

    @Headers("Content-Type: text/plain; charset=utf-8")
    @POST
    Observable<String> translateText(@Url String url, @Body String text);

    /**
     * This GET and the typed GETs below turn the reply into the declared bean type through the
     * converter set up for Retrofit.
     */
    @GET
    Observable<AdvResult> getAdvertisement(@Url String url);

    @GET
    Observable<String> fetchPage(@Url String url);

    @GET
    Observable<TranslateBottomAdvResult> getTranslateBottomAdv(@Url String url);

    @GET
    Observable<WordPronunciations> getLexicon(@Url String url);

    @GET
    Observable<EngConversationData> getEngConversation(@Url String url);

    /**
     * Follows the same body rules as recognizeSpeech, but the reply is converted to a
     * PronunciationResult.
     */
    @POST
    Observable<PronunciationResult> ratePronunciation(@Url String url, @Header("Content-Type") String bodyType,
                                                      @Body RequestBody body, @Header("Content-Length") String length);

    @GET
    Observable<SceneConversationData> getSceneConversation(@Url String url);

    /**
     * Here the content type comes from the RequestBody itself, and only the length is passed in.
     */
    @POST
    Observable<SceneScoreBean> rateSceneChat(@Url String url, @Body RequestBody body, @Header("Content-Length") String length);
}

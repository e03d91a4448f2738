/*
 * Displays one example sentence with audio, bookmark and share buttons. setupViews looks up the
 * four child views once. bindWord then stores the highlighter query, headword and sentence text
 * and installs the button listeners, which read those fields back at tap time. The bookmark icon
 * is set from the sentence book at bind time; taps either remove the sentence from the sample
 * sentence book or add it through a collect popup. Sharing fetches a string from DictionaryApi off
 * the main thread and shares it once it arrives.
 */
package evratix.android.view.ResultPage;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.module.sentence.Sentence;
import evratix.android.module.sentence.SentenceBook;
import evratix.android.module.sentence.SentenceBookManager;
import evratix.android.module.sentence.SentenceCollectPopup;
import evratix.android.query.callback.CollectCallback;
import evratix.android.query.dictionary.AudioPlayer;
import evratix.android.utility.Analytics;
import evratix.android.utility.ShareHelper;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;
import evratix.android.view.BaseLinearView;
import evratix.android.widget.SentenceHighlighter;
import evratix.api.DictionaryApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class LexSentenceItemView extends BaseLinearView {

    /**
     * Kept as given to the constructor and cast to Activity for the collect popup and for sharing,
     * so this view needs an Activity context.
     */
    private Context context;

    /**
     * Supplies primaryText and secondaryText, which identify the sentence in the sentence book and
     * form the share title.
     */
    SentenceHighlighter wordQuery;

    private  String word;

    private String sentenceText;

    private SentenceBookManager sentenceManager;

    TextView sentenceTextView;


    ImageView audioButton;

    ImageView shareButton;

    ImageView bookmarkButton;

    public LexSentenceItemView(Context context) {
        super(context);
        this.context = context;
        this.sentenceManager = SentenceBookManager.getInstance();
    }

    @Override
    public void setupViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.lex_sentence_item, this);
        sentenceTextView = (TextView) ViewUtils.findChildView(rootView, R.id.sen_item_text);
        audioButton = (ImageView) ViewUtils.findChildView(rootView, R.id.sen_item_audio);
        shareButton = (ImageView) ViewUtils.findChildView(rootView, R.id.sen_item_share);
        bookmarkButton = (ImageView) ViewUtils.findChildView(rootView, R.id.sen_item_bookmark);
    }

    /**
     * Must run after setupViews has filled the button fields. wordQuery must be non-null because
     * the bookmark check below reads its texts at once.
     */
    public void bindWord(SentenceHighlighter wordQuery, String headword, String sentenceText) {
        this.wordQuery = wordQuery;
        word = headword;
        this.sentenceText = sentenceText;

        audioButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the field at tap time, so it plays the text from the most recent
                        // bindWord call.
                        AudioPlayer.getInstance(context).playAudio(LexSentenceItemView.this.sentenceText, true, false);
                        Map<String, String> params = new ArrayMap<>();
                        params.put(Analytics.typeKey, Analytics.usVoiceKey);
                        Analytics.trackEvent(context, Analytics.code4B, Analytics.code23, params);
                    }
                }
        );

        // Built with the headword and an empty last argument. The icon shows the filled state only
        // if this sentence is already in a sample book.
        Sentence sentence = sentenceManager.createSentence(wordQuery.primaryText, wordQuery.secondaryText, word, "");
        if (sentenceManager.containsInSampleBooks(sentence)){
            bookmarkButton.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_click)) ;
        }else {
            bookmarkButton.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_normal)) ;
        }
        bookmarkButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebuilt on each tap from the current fields rather than reusing the
                        // bind-time sentence, so a later bindWord is respected.
                        Sentence  sentence = sentenceManager.createSentence(LexSentenceItemView.this.wordQuery.primaryText, LexSentenceItemView.this.wordQuery.secondaryText,word, "");
                        // Chooses the toggle direction from the sentence key: an active entry is
                        // removed, and anything else goes through the collect popup.
                        if (sentenceManager.hasActiveInSampleBooks(sentence.getSentenceKey())) {
                            if (sentenceManager.removeSentence(SentenceBook.SentenceBookType.SampleSentenceBook, sentence)){
                                bookmarkButton.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_normal)) ;
                                ToastUtil.showToast(context.getResources().getString(evratix.android.utility.R.string.removefromsentencebook));
                            }else {
                                // If removal fails, the icon stays filled to match the entry that
                                // is still stored, and an error toast is shown.
                                bookmarkButton.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_click)) ;
                                ToastUtil.showToast(context.getResources().getString(evratix.android.utility.R.string.removefromsentencebookError));
                            }
                        }else {
                            Map<String, String> params = new ArrayMap<>();
                            params.put(Analytics.sentenceKey, LexSentenceItemView.this.wordQuery.primaryText);
                            Analytics.trackEvent(context, Analytics.code4B, Analytics.code22, params);
                            // The popup anchors to the bookmark button. The icon switches to
                            // filled only when its callback fires, and onCollect sets it whatever
                            // the confirm flag says.
                            SentenceCollectPopup sentenceCollectPopup = new SentenceCollectPopup((Activity) (LexSentenceItemView.this.context),true);
                            sentenceCollectPopup.collect(bookmarkButton, SentenceBook.SentenceBookType.SampleSentenceBook, sentence, new CollectCallback() {
                                @Override
                                public void onCollect(boolean confirm) {
                                    bookmarkButton.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_click)) ;
                                }
                            });
                        }
                    }
                }
        );


        shareButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Combines the sentence text, headword and both highlighter texts under
                        // the label Sentence; this message goes to fetchWord, and its returned
                        // string is what gets shared.
                        String source = ShareHelper.buildWordMessage("Sentence", LexSentenceItemView.this.sentenceText,word, LexSentenceItemView.this.wordQuery.primaryText, LexSentenceItemView.this.wordQuery.secondaryText);

                        ToastUtil.showToast(context.getString(evratix.android.utility.R.string.open_share_pad));
                        DictionaryApi.getInstance().fetchWord(source)
                                .subscribeOn(Schedulers.io())  // 后台运行
                                .observeOn(AndroidSchedulers.mainThread())  // 回调在UI线程
                                .subscribe(new Consumer<String>() {
                                          @Override
                                          public void accept(@NonNull String word) throws Exception {
                                              // Here word is the callback parameter, the string
                                              // returned by fetchWord, not the headword field. The
                                              // title joins the two highlighter texts with a
                                              // space.
                                              String title = LexSentenceItemView.this.wordQuery.primaryText + " " + LexSentenceItemView.this.wordQuery.secondaryText;
                                              ShareHelper.shareWebPage((Activity)context , "微软必应词典",word ,title);
                                              UmengEvents.logEvent(null, context, UmengEvents.sentenceShare);
                                              Map<String, String> params = new ArrayMap<>();
                                              params.put(Analytics.typeKey, Analytics.usVoiceKey);
                                              Analytics.trackEvent(context, Analytics.code4B, Analytics.code24, params);
                                          }
                                      }
                                        ,
                                        new Consumer<Throwable>() {
                                            @Override
                                            public void accept(@NonNull Throwable e) throws Exception {
                                                // Any error from fetchWord ends here and shows the
                                                // no-network toast, and nothing is shared.
                                                ToastUtil.showToast(getResources().getString(evratix.android.utility.R.string.NoNetworkError));
                                            }
                                        });
                    }
                }
        );
    }
}

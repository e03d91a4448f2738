/*
 * Binds each word's pronunciation result to a popup row. The word is shown in its spelling from
 * the sentence, its phonemes are colored by score inside brackets, and the row score is the lowest
 * phoneme score. Colors come from getHtmlWord, and getPriviousWord with getString recovers the
 * spelling.
 */
package evratix.android.mvp.adapter;

import android.text.Html;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.mvp.entity.PronunciationResult;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PopupPhonemeAdapter extends BaseQuickAdapter<PronunciationResult.WordDetailsBean, BaseViewHolder> {

    /**
     * Sentence used to recover a word's original casing and apostrophes; it may be null, and then
     * the lowercased word is shown.
     */
    String sentence;

    public PopupPhonemeAdapter(String sentence) {

        super(R.layout.item_word_phoneme_pop);
        this.sentence = sentence;
    }

    @Override
    protected void convert(BaseViewHolder helper, PronunciationResult.WordDetailsBean item) {

        helper.setText(R.id.tv_word, getPriviousWord(item.getWord().toLowerCase()));
        List<PronunciationResult.WordDetailsBean.PhonemeDetailsBean> details = item.getPhonemeDetails();
        // For example, phonemes with scores 90 and 50 produce "[" followed by a green and a red
        // font span, then "]".
        String base = "[";
        for (int i = 0; i < details.size(); i++) {
            base = base + getHtmlWord(details.get(i).getPhon(), details.get(i).getScore());
        }
        base = base + "]";
        ((TextView) helper.getView(R.id.tv_phoneme)).setText(Html.fromHtml(base));
        // The result is the lowest phoneme score and is never above 100; an empty phoneme list
        // shows 100.
        int score = 100;
        for (int i = 0; i < details.size(); i++) {
            if (details.get(i).getScore() < score) {
                score = details.get(i).getScore();
            }
        }
        ((TextView) helper.getView(R.id.tv_score)).setText(String.valueOf(score) + "分");
    }

    /**
     * Splits the sentence on spaces, strips each token to letters and apostrophes, and returns the
     * first token that matches ignoring case; "Don't," matches "don't" and returns "Don't". With
     * no match, the lowercased word is returned.
     */
    private String getPriviousWord(String word){

        if (sentence == null) {
            return word;
        }
        String[] strs = sentence.split(" ");
        for (int i = 0; i < strs.length; i++) {
            if (word.equalsIgnoreCase(getString(strs[i]))) {
                return getString(strs[i]);
            }
        }
        return word;
    }

    private String getString(String str){
        char[] charAry = str.toCharArray();
        // The output buffer is as long as the input, and j counts the characters kept, so new
        // String uses only the first j.
        char[] strAry = new char[charAry.length];
        int j = 0;
        for (int i = 0; i < charAry.length; i++) {
            char temp = charAry[i];
            if ((temp <= 'Z' && temp >= 'A') || (temp <= 'z' && temp >= 'a') || (temp == '\'')) {
                strAry[j++] = temp;
            }
        }
        return new String(strAry, 0, j);
    }

    /**
     * 按得分为音素着色
     *
     * @param isRead      音素
     * @param wholeString 得分
     * @return 着色后的 HTML 文字
     */
    private String getHtmlWord(String isRead, int wholeString){
        String word;
        // Score bands: 80 and up is green, 60 to 79 is grey, and below 60 is red.
        if(wholeString >= 80){
            word = "<font color='#129e40'>" + isRead + "</font>";
        }else if(wholeString >= 60 && wholeString <= 79){
            word = "<font color='#666666'>" + isRead + "</font>";
        }else{
            word = "<font color='#E80000'>" + isRead + "</font>";
        }

        return word;
    }
}

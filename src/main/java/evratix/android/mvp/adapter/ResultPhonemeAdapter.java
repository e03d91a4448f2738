/*
 * Displays each word-level entry of a pronunciation result as one text row, in one of three modes
 * fixed when the adapter is built: the word itself, its phonemes coloured by score, or the word's
 * lowest phoneme score. In word mode with a sentence, the lowercased word is matched against the
 * sentence tokens so the row can show the sentence's own casing. Phoneme mode builds an HTML
 * string of font tags and renders it through Html.fromHtml.
 */
package evratix.android.mvp.adapter;

import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.mvp.entity.PronunciationResult;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 功能：组装发音结果的发音
 */
public class ResultPhonemeAdapter extends BaseQuickAdapter<PronunciationResult.WordDetailsBean, BaseViewHolder> {
    /**
     * Compared against the TYPE_ constants in convert; any value other than TYPE_WORD or
     * TYPE_PHONEME falls through to the score display.
     */
    private int type;
    /**
     * Stays null with the one-argument constructor, so word rows then show the lowercased word
     * unchanged.
     */
    private String sentence;

    public static final int TYPE_WORD = 1;
    public static final int TYPE_PHONEME = 2;
    public static final int TYPE_SCORE = 3;

    public ResultPhonemeAdapter(int type) {
        super(R.layout.item_word_phoneme);
        this.type = type;
    }

    public ResultPhonemeAdapter(int type,String text) {
        super(R.layout.item_word_phoneme);
        this.sentence=text;
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, PronunciationResult.WordDetailsBean item) {

        if (TYPE_WORD==type) {
            helper.setText(R.id.tv_word,getPriviousWord(item.getWord().toLowerCase()));
        }else if(TYPE_PHONEME==type){
            helper.setVisible(R.id.iv_img, true);
            //4)	发音细节，彩色字母表示发音
            String phones = "[";
            List<PronunciationResult.WordDetailsBean.PhonemeDetailsBean> phonemeDetails = item.getPhonemeDetails();
            for (int i = 0; i < phonemeDetails.size(); i++) {
                String tempWord = getHtmlWord(phonemeDetails.get(i).getPhon(), phonemeDetails.get(i).getScore());
                phones = phones +tempWord;
            }
            phones =phones + "]";
            ((TextView)helper.getView(R.id.tv_word)).setText(Html.fromHtml(phones));

        }else{
            // 以最低的音素分数为准
            int phoneticScore = 100;
            List<PronunciationResult.WordDetailsBean.PhonemeDetailsBean> phonemeDetails = item.getPhonemeDetails();
            for (int i = 0; i < phonemeDetails.size(); i++) {
                if ( phonemeDetails.get(i).getScore() < phoneticScore) {
                    phoneticScore = phonemeDetails.get(i).getScore();
                }
            }
            ((TextView)helper.getView(R.id.tv_word)).setText(String.valueOf(phoneticScore)+"分");
            ((TextView)helper.getView(R.id.tv_word)).setGravity(Gravity.RIGHT);
        }
    }



    /**
     * Returns the first space-separated token whose letters-and-apostrophes form equals the word
     * ignoring case, so sentence "Hello, World!" with word "world" yields "World". With no match,
     * the lowercased input comes back.
     */
    private String getPriviousWord(String makeThis){
        if(null==sentence){
            return makeThis;
        }
        String[] words =sentence.split(" ");
        for(int i=0;i<words.length;i++){
            if(makeThis.equalsIgnoreCase(getString(words[i]))){
                return getString(words[i]);
            }
        }
        return makeThis;
    }
    /**
     * Keeps only ASCII letters and apostrophes and drops everything else, so "don't!" becomes
     * "don't" and "e-mail" becomes "email"; j counts the kept characters, and the buffer is sized
     * to the input because the result can never be longer.
     */
    private String getString(String str){

        final char[] cstr=str.toCharArray();

        final char[] cstr2=new char[cstr.length];
        int j=0;
        for(final char ch : cstr){
            if((ch<='Z' && ch>='A') || (ch<='z' && ch>='a') || ch=='\''){
                cstr2[j++] = ch;
            }
        }
        return new String(cstr2,0,j);
    }
    /**
     * @param word
     * @param score
     * @return p彩色字母
     */
    private String getHtmlWord(String word, int score) {
        String html = "";
        if (score >= 80) { // 绿色
            html = "<font color='#129e40'>" + word + "</font>";
        } else if (score >= 60 && score <= 79) { // 暗灰色
            html = "<font color='#666666'>" + word + "</font>";
        } else { // 暗红色
            html = "<font color='#E80000'>" + word + "</font>";
        }
        return html;
    }

}

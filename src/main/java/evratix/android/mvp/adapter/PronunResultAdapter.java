/*
 * Binds sentences on the test result screen, showing either the score or a not-attempted label,
 * plus the playback icons. For a selected row with a score, it fills three nested RecyclerViews in
 * ResultPhonemeAdapter modes 1, 2 and 3 from the result stored under key adapterPosition-1.
 * setResults must be called before a selected row binds, since convert reads both results and
 * sentences. Tapping an item in the mode-2 list reports its position and lowercased word to
 * onClickPosition.
 */
package evratix.android.mvp.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import evratix.android.activity.R;
import evratix.android.mvp.entity.ConversationSentence;
import evratix.android.mvp.entity.PronunciationResult;
import evratix.android.mvp.other.PronunPopupWindowUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class PronunResultAdapter extends BaseQuickAdapter<ConversationSentence, BaseViewHolder> {

    /**
     * convert reads key getAdapterPosition() - 1, so the row at adapter position 3 reads key 2.
     */
    HashMap<Integer, PronunciationResult> results;
    List<ConversationSentence> sentences;
    ResultPhonemeAdapter mAdapter2, mAdapter3;
    View.OnTouchListener mListener;
    private PronunPopupWindowUtils.OnClickPosition onClickPosition;

    public PronunResultAdapter() {

        super(R.layout.item_pronun_test_result);
    }

    public void setResults(List<ConversationSentence> sentences, HashMap<Integer, PronunciationResult> results) {

        this.results = results;
        this.sentences = sentences;
        // These two adapters are replaced with fresh ones on each selected row's bind, so each row
        // keeps its own data.
        mAdapter2 = new ResultPhonemeAdapter(2);
        mAdapter3 = new ResultPhonemeAdapter(3);
    }

    @Override
    protected void convert(final BaseViewHolder helper, ConversationSentence item) {

        // A score of -1 marks a sentence that was not attempted; a fixed label replaces the number
        // and the user play icon shows its inactive state.
        if (-1 == item.getScore()) {
            helper.setText(R.id.tv_score, "未做");
            helper.setImageResource(R.id.iv_play_user, R.drawable.btn_unplay_user);
        } else {
            helper.setText(R.id.tv_score, String.valueOf(item.getScore()));
            if (new File(item.getUserAudioPath()).exists()) {
                helper.setImageResource(R.id.iv_play_user, R.drawable.btn_play_user);
            }
        }
        helper.setText(R.id.tv_sentence, item.getSentence())
                .addOnClickListener(R.id.iv_play).addOnClickListener(R.id.iv_play_user);

        if (item.isSelect()) {
            helper.setVisible(R.id.ll_score, true);
            if (item.getScore() >= 0) {

                helper.setVisible(R.id.sc, true);
                // Returns before the nested lists and the play-icon updates below when no result
                // is stored for this row.
                if (results.get(helper.getAdapterPosition() - 1) == null) {

                    return;
                }

                final RecyclerView rv1 = helper.getView(R.id.rv_words);
                rv1.setLayoutManager(new LinearLayoutManager(mContext));
                final RecyclerView rv2 = helper.getView(R.id.rv_phoneme);
                rv2.setLayoutManager(new LinearLayoutManager(mContext));
                final RecyclerView rv3 = helper.getView(R.id.rv_score);
                rv3.setLayoutManager(new LinearLayoutManager(mContext));

                // The sentences list uses the same position-1 index, and only mode 1 receives the
                // sentence text.
                ResultPhonemeAdapter mAdapter1 = new ResultPhonemeAdapter(1, sentences.get(helper.getAdapterPosition() - 1).getSentence());
                mAdapter1.setNewData(results.get(helper.getAdapterPosition() - 1).getWordDetails());
                rv1.setAdapter(mAdapter1);
                mAdapter2 = new ResultPhonemeAdapter(2);
                mAdapter2.setNewData(results.get(helper.getAdapterPosition() - 1).getWordDetails());
                rv2.setAdapter(mAdapter2);
                mAdapter2.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        if (onClickPosition != null) {
                            // The result is read again at click time, using the holder's adapter
                            // position at that moment.
                            if (results.get(helper.getAdapterPosition() - 1) == null) {
                                return;
                            }
                            // The clicked position indexes the word-details list that the mode-2
                            // adapter was filled with.
                            onClickPosition.clickPosition(position, results.get(helper.getAdapterPosition() - 1)
                                    .getWordDetails().get(position).getWord().toLowerCase());
                        }
                    }
                });
                mAdapter3 = new ResultPhonemeAdapter(3);
                mAdapter3.setNewData(results.get(helper.getAdapterPosition() - 1).getWordDetails());
                rv3.setAdapter(mAdapter3);
            } else {
                helper.setVisible(R.id.sc, false);
            }
        } else {
            helper.setVisible(R.id.ll_score, false);
            helper.setVisible(R.id.sc, false);
        }
        if (item.isPlayingPrevious()) {
            helper.setImageResource(R.id.iv_play, R.drawable.btn_stop_previous);
        } else {
            helper.setImageResource(R.id.iv_play, R.drawable.btn_play_previous);
        }
        // Playing shows the inactive icon; otherwise the play icon appears only if the recording
        // file exists, and if neither holds, the icon set earlier stays.
        if (item.isPlayingUser()) {
            helper.setImageResource(R.id.iv_play_user, R.drawable.btn_unplay_user);
        } else if (new File(item.getUserAudioPath()).exists()) {
            helper.setImageResource(R.id.iv_play_user, R.drawable.btn_play_user);
        }
    }

    public void setOnTouchListener(View.OnTouchListener listener) {

        mListener = listener;
    }

    public void setOnClickPosition(PronunPopupWindowUtils.OnClickPosition listener){

        this.onClickPosition = listener;
    }
}

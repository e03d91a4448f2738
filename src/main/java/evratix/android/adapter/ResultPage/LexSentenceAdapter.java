/*
 * Lists example sentences, each shown by a LexSentenceItemView built in code rather than inflated.
 * Binding wraps a sentence's English and Chinese text in a new SentenceHighlighter tied to the
 * row's text view. It then hands that highlighter, with the looked-up word and the sentence's
 * audio URL, to the item view.
 */
package evratix.android.adapter.ResultPage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.query.callback.SuggestCallback;
import evratix.android.query.schema.ExampleDetail;
import evratix.android.utility.ViewUtils;
import evratix.android.view.ResultPage.LexSentenceItemView;
import evratix.android.widget.SentenceHighlighter;

import java.util.ArrayList;

public class LexSentenceAdapter extends RecyclerView.Adapter {
    private ArrayList<ExampleDetail> sentences;
    private Context context;
    /**
     * This flag is passed unchanged to every SentenceHighlighter.
     */
    private boolean highlight;
    /**
     * This is the originalWord constructor argument, and every row receives the same value.
     */
    private String query;
    private SuggestCallback listener;

    public LexSentenceAdapter(Context context, String originalWord, ArrayList<ExampleDetail> sentences, boolean highlight, SuggestCallback callback) {
        this.sentences = sentences;
        this.context = context;
        this.highlight = highlight;
        this.query = originalWord;
        listener = callback;
    }

    @Override
    public int getItemCount() {
        return sentences.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSentenceViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSentenceViewHolder((SentenceViewHolder) holder, position);
    }

    public SentenceViewHolder createSentenceViewHolder(ViewGroup parent, int viewType) {
        LexSentenceItemView view = new LexSentenceItemView(context);
        return new SentenceViewHolder(view);
    }

    public void bindSentenceViewHolder(SentenceViewHolder holder, int position) {
        ExampleDetail sentence = sentences.get(position);
        // A new highlighter is created on every bind, recycled holders included. It gets the
        // holder's text view and the shared callback.
        SentenceHighlighter sentenceHighlighter = new SentenceHighlighter(sentence.getEnglish(), sentence.getChinese(), highlight, holder.textView, context,listener);
        holder.sentenceView.bindWord(sentenceHighlighter, query, sentence.getAudioUrl());
    }


    class SentenceViewHolder extends RecyclerView.ViewHolder {
        LexSentenceItemView sentenceView;
        TextView textView;

        public SentenceViewHolder(View itemView) {
            super(itemView);
            sentenceView = (LexSentenceItemView) itemView;
            // The text view is found once per holder by id inside the item view, then reused for
            // every sentence that holder shows.
            textView = (TextView) ViewUtils.findChildView(itemView, R.id.sen_item_text);

        }
    }
}

/*
 * Lists example sentences: each row shows the Chinese text plainly and the English text as spans
 * built by one shared WordSpanFactory. The image is hidden on the first row and shown on all
 * others.
 */
package evratix.android.adapter.ResultPage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.query.callback.SuggestCallback;
import evratix.android.utility.TextUtil;
import evratix.android.query.schema.Example;
import evratix.android.query.schema.ExampleDetail;
import evratix.android.utility.R;
import evratix.android.utility.WordSpanFactory;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

public class OxfordSentenceAdapter extends RecyclerView.Adapter {


    private List<Example> sentences;
    private Context context;
    /**
     * Built once from the constructor's SuggestCallback and shared by every row.
     */
    private WordSpanFactory richTextHelper;

    public OxfordSentenceAdapter(Context context, List<Example> sentences, SuggestCallback listener) {
        this.sentences = sentences;
        this.context = context;
        richTextHelper = new WordSpanFactory(listener);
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
        bindSentenceViewHolder((SenteceItemViewHolder) holder, position);
    }

    public SenteceItemViewHolder createSentenceViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(evratix.android.activity.R.layout.oxford_sentence_item, parent, false);
        return new SenteceItemViewHolder(itemView);
    }

    public void bindSentenceViewHolder(SenteceItemViewHolder holder, int position) {
        Example example = sentences.get(position);
        ExampleDetail sentence = example.getDetail();
        // Only position 0 hides the image. The else branch is needed because recycled holders keep
        // their last visibility.
        if (position == 0) {
            holder.iv_sentence.setVisibility(View.GONE);
        } else {
            holder.iv_sentence.setVisibility(View.VISIBLE);
        }
        // Markup is stripped before display. The Chinese text goes to tv_oxford_cn, and the
        // English text, as spans, goes to tv_oxford_en.
        holder.tv_oxford_cn.setText(TextUtil.stripMarkup(sentence.getChinese()));
        SpannableStringBuilder clickableText = null;
        // The span colour comes from home_Category, and the target text view is passed in as well.
        clickableText = richTextHelper.buildClickableText(TextUtil.stripMarkup(sentence.getEnglish()), context.getResources().getColor(R.color.home_Category), holder.tv_oxford_en);
        // LinkMovementMethod lets clickable spans react to taps. It is set only for a non-null
        // result and never reset, so a recycled view keeps it.
        if (clickableText != null) {
            holder.tv_oxford_en.setMovementMethod(LinkMovementMethod.getInstance());

        }
        // A null result shows empty text, because TextView treats null as an empty string.
        holder.tv_oxford_en.setText(clickableText);

    }


    class SenteceItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(evratix.android.activity.R.id.iv_oxford_sent)
        ImageView iv_sentence;
        @BindView(evratix.android.activity.R.id.oxford_sent_cn)
        TextView tv_oxford_cn;
        @BindView(evratix.android.activity.R.id.oxford_sent_en)
        TextView tv_oxford_en;

        public SenteceItemViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills the three view fields at once, so they can be used as soon as the
            // holder exists.
            ButterKnife.bind(this, itemView);
        }

    }

}

/*
 * Shows one row per sense group: an optional part-of-speech label followed by the group's senses
 * joined into one line. While binding, it records for each position the text that row would copy,
 * and it hands that list to the registered long-press listener. When clickable is set, a tapped
 * row opens LEXSecondaryActivity with the row's text as the query.
 */
package evratix.android.adapter.ResultPage;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.LEXSecondaryActivity;
import evratix.android.query.parser.PartOfSpeechMapper;
import evratix.android.query.schema.Sense;
import evratix.android.query.schema.SenseGroup;
import evratix.android.utility.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import java.util.ArrayList;

public class LexQuickDefinitionAdapter extends RecyclerView.Adapter {

    private ArrayList<SenseGroup> items;
    private Context context;
    /**
     * When true, senses are joined without separators, the contents take the anchor colour, and
     * taps open a new lookup.
     */
    private boolean clickable;
    /**
     * Copy text for each adapter position, filled during binding. A position that is hidden or not
     * yet bound holds an empty string or whatever an earlier bind stored there.
     */
    private ArrayList<String> copiedTexts;
    private OnItemClickListener itemClickListener;
    /**
     * When true, the part-of-speech label is shown even if clickable is true.
     */
    private boolean showProperty;

    public LexQuickDefinitionAdapter(Context context, ArrayList<SenseGroup> items, boolean clickable, boolean showProperty) {
        this.items = items;
        this.context = context;
        this.clickable = clickable;
        this.showProperty = showProperty;
        copiedTexts = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createQuickDefViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindQuickDefViewHolder((QuickDefViewHolder) holder, position);
    }


    public void bindQuickDefViewHolder(QuickDefViewHolder holder, int position) {
        // The literal goes through the same abbreviation mapping so it can be compared with the
        // stored part-of-speech values.
        String strNetWorkPartOfSpeech = PartOfSpeechMapper.toPosAbbreviation("网络");
        // The web-definitions group is hidden when other groups are present
        if (items.get(position) != null
                && items.get(position).getPartOfSpeech() != null
                && items.get(position).getPartOfSpeech().equalsIgnoreCase(strNetWorkPartOfSpeech) && items.size() > 1) {
            // With a single group the row is shown even if it matches, so this rule never empties
            // the list. Nothing is written to copiedTexts for a hidden row.
            holder.setItemVisible(false);
        } else {
            // Visibility is set in both branches because a recycled holder keeps the state of the
            // row it showed before.
            holder.setItemVisible(true);
            String copiedText = "";
            // For example, part of speech adj gives the label adj. and the copy text starts with
            // adj.
            if (!clickable || showProperty) {
                holder.tv_property.setVisibility(View.VISIBLE);
                holder.tv_property.setText(items.get(position).getPartOfSpeech() + ".");
                holder.tv_contents.setTextColor(context.getResources().getColor(R.color.lex_serp_more_));
                copiedText = items.get(position).getPartOfSpeech() + ".";
            } else {
                holder.tv_property.setVisibility(View.GONE);
                holder.tv_contents.setTextColor(context.getResources().getColor(R.color.lex_anchor));
            }


            ArrayList<Sense> senses = items.get(position).getSenses();
            StringBuilder sb = new StringBuilder();
            // Clickable rows join senses with nothing between them. Other rows add "; " after
            // every sense, including the last, so a and b give a; b; .
            for (Sense sense : senses) {
                sb.append(sense.getDisplayText() + (clickable ? "" : "; "));
            }

            holder.tv_contents.setText(sb.toString());
            copiedText += sb.toString();
            // Pads the list with empty strings so set does not throw. For example, size 1 and
            // position 3 adds three entries, making the size 4.
            while (copiedTexts.size() <= position) {
                copiedTexts.add("");
            }
            copiedTexts.set(position, copiedText);
        }


    }

    public QuickDefViewHolder createQuickDefViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(evratix.android.activity.R.layout.lex_quickdef_item, parent, false);
        return new QuickDefViewHolder(itemView);
    }

    class QuickDefViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        @BindView(evratix.android.activity.R.id.tv_quickdef_prop)
        TextView tv_property;

        @BindView(evratix.android.activity.R.id.tv_quickdef_contents)
        TextView tv_contents;

        @BindView(evratix.android.activity.R.id.rl_container)
        RelativeLayout rl_container;

        public QuickDefViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnLongClickListener(this);
        }

        public void setItemVisible(boolean visible) {
            // A hidden row gets zero width and height as well as GONE. The visible branch restores
            // WRAP_CONTENT height and MATCH_PARENT width, which a recycled hidden holder needs.
            RecyclerView.LayoutParams listParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (itemView != null) {
                if (visible) {
                    itemView.setVisibility(View.VISIBLE);
                    listParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                    listParams.width = RecyclerView.LayoutParams.MATCH_PARENT;

                } else {
                    itemView.setVisibility(View.GONE);
                    listParams.height = 0;
                    listParams.width = 0;
                }
                itemView.setLayoutParams(listParams);


            }
        }


        /**
         * Bound to the contents text, this handler reports rl_container as the view and returns
         * false, so the press is not marked as handled.
         */
        @OnLongClick(evratix.android.activity.R.id.tv_quickdef_contents)
        boolean onLongClick() {
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick(rl_container, copiedTexts, getAdapterPosition());
            }
            return false;

        }

        @OnClick(evratix.android.activity.R.id.tv_quickdef_contents)
        void onClick() {
            // Taps are ignored unless clickable is set. A clickable row starts the activity with
            // the shown contents as the query extra.
            if (clickable) {
                Intent intent = new Intent(context, LEXSecondaryActivity.class);
                intent.putExtra("query", tv_contents.getText().toString());
                context.startActivity(intent);
            }
        }


        @Override
        public boolean onLongClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick(view, copiedTexts, getAdapterPosition());
                return true;
            }
            return false;
        }
    }

    public interface OnItemClickListener {
        void onItemLongClick(View view, ArrayList<String> copiedTexts, int position);
    }

    /**
     * The listener can be set at any time, because both long-press handlers read this field when
     * the press happens.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }
}

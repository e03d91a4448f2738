/*
 * Shows one part-of-speech tab per category; the selected tab is coloured and shows its indicator
 * image. A tap calls selectItem with the tab's adapter position. selectItem records the index,
 * rebinds every tab and reports the index to PageCallback.
 */
package evratix.android.adapter.ResultPage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.query.callback.PageCallback;
import evratix.android.query.parser.PartOfSpeechMapper;
import evratix.android.query.schema.Category;
import evratix.android.utility.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

public class OxfordIndicatorRecyclerAdapter extends RecyclerView.Adapter {

    private ArrayList<Category> items;
    private Context context;
    private PageCallback listener;
    /**
     * Index of the highlighted tab. It starts at 0, so the first category is selected before any
     * tap, and it is never checked against the list size.
     */
    private int selectedIndex = 0;

    public OxfordIndicatorRecyclerAdapter(Context context, ArrayList<Category> items, PageCallback listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createIndicatorViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindIndicatorViewHolder((IndicatorViewHolder) holder, position);
    }


    public void bindIndicatorViewHolder(IndicatorViewHolder holder, int position) {
        Category category = items.get(position);
        // A null category is skipped entirely, so a recycled holder keeps the text and colours of
        // the row it showed before.
        if (category != null) {
            holder.tv_Item_Name.setText(PartOfSpeechMapper.toPosAbbreviation(category.getName()));
            if (position == selectedIndex) {
                holder.tv_Item_Name.setTextColor(context.getResources().getColor(R.color.navigation));
                holder.iv_item_indicator.setVisibility(View.VISIBLE);
            } else {
                holder.tv_Item_Name.setTextColor(context.getResources().getColor(R.color.txt_L1));
                holder.iv_item_indicator.setVisibility(View.GONE);
            }
        }
    }


    public IndicatorViewHolder createIndicatorViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(evratix.android.activity.R.layout.indicator_oxford_header, parent, false);
        return new IndicatorViewHolder(itemView);
    }

    public void selectItem(int index) {
        selectedIndex = index;
        // Every row is rebound, not just the old and new selection, so the previous tab loses its
        // highlight without its index being tracked. The listener runs even when the index is
        // unchanged.
        notifyItemRangeChanged(0, items.size());
        if (listener != null) {
            listener.onItemSelected(selectedIndex);
        }

    }


    class IndicatorViewHolder extends RecyclerView.ViewHolder {
        @BindView(evratix.android.activity.R.id.tv_item_name)
        TextView tv_Item_Name;

        @BindView(evratix.android.activity.R.id.iv_item_indicator)
        ImageView iv_item_indicator;


        public IndicatorViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

        @OnClick(evratix.android.activity.R.id.tv_item_name)
        void onClick(View view) {
            // getAdapterPosition returns NO_POSITION (-1) when the holder has no current position.
            // selectItem then highlights no tab and reports -1.
            selectItem(getAdapterPosition());
        }
    }


}

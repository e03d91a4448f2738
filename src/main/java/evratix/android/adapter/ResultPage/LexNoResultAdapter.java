/*
 * Lists synonym suggestions and turns a tap on a row into a new query through SuggestCallback.
 * Each row inflates lex_noresult_item, ButterKnife binds its views, and the text in tv_word is
 * what gets searched.
 */
package evratix.android.adapter.ResultPage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.query.callback.SuggestCallback;
import evratix.android.query.schema.Synonym;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

public class LexNoResultAdapter extends RecyclerView.Adapter {
    /**
     * The list is read on every count and bind, so it must not be null, and changes to it need a
     * notify call on the adapter.
     */
    private ArrayList<Synonym> items;
    private SuggestCallback listener;
    private Context context;

    public LexNoResultAdapter(Context context, ArrayList<Synonym> items, SuggestCallback listener) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNoResultViewHolder(parent, viewType);
    }

    public NoResultViewHolder createNoResultViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.lex_noresult_item, parent, false);
        return new NoResultViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNoResultViewHolder((NoResultViewHolder) holder, position);
    }

    public void bindNoResultViewHolder(NoResultViewHolder holder, int position) {
        Synonym item = items.get(position);
        // The word line shows getMeaning and the definition line shows getWord. onSearch queries
        // whatever tv_word holds, so it searches the meaning value.
        holder.tv_word.setText(item.getMeaning());
        holder.tv_def.setText(item.getWord());
    }

    class NoResultViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_noresult_word)
        TextView tv_word;

        @BindView(R.id.tv_noresult_def)
        TextView tv_def;

        public NoResultViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick({R.id.tv_noresult_word, R.id.ll_noresult_container})
        void onSearch(View view) {
            if (listener != null && view instanceof TextView) {
                listener.onQuery(((TextView) view).getText().toString(), 3);
            } else if (listener != null && view instanceof LinearLayout) {
                listener.onQuery(tv_word.getText().toString(), 3);
            }
        }
    }
}

/*
 * Turns a list of synonym groups into an inflated layout that holds two related-word lists, each
 * with its own title. Each group goes to one of the two lists by its exact title string. The query
 * callback given to the constructor is handed to every adapter created here.
 */
package evratix.android.result;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.adapter.ResultPage.LexNoResultAdapter;
import evratix.android.query.callback.SuggestCallback;
import evratix.android.query.schema.Synonym;
import evratix.android.query.schema.SynonymGroup;
import evratix.android.utility.ViewUtils;

import java.util.ArrayList;

public class LexRelatedBuilder {
    private Context context;
    private SuggestCallback query;

    public LexRelatedBuilder(Context context, SuggestCallback query) {
        this.context = context;
        this.query = query;
    }

    /**
     * Returns null when there are no groups, so callers must check before adding the view. Groups
     * whose title matches neither case are skipped, and a list whose title never appears keeps the
     * visibility the layout gives it.
     */
    public LinearLayout createRelatedView(ArrayList<SynonymGroup> synoGroups) {
        if (synoGroups == null || synoGroups.size() == 0) {
            return null;
        }

        LinearLayout relatedResults = (LinearLayout) ViewUtils.inflateView(context, R.layout.lex_no_result);
        RecyclerView rvXJList = (RecyclerView) ViewUtils.findChildView(relatedResults, R.id.rv_lex_xingjin);
        RecyclerView rvYJList = (RecyclerView) ViewUtils.findChildView(relatedResults, R.id.rv_lex_yinjin);
        TextView tvXingJinTitle = (TextView) ViewUtils.findChildView(relatedResults, R.id.tv_lex_xingjin);
        TextView tvYinJinTitle = (TextView) ViewUtils.findChildView(relatedResults, R.id.tv_lex_yinjin);

        for (SynonymGroup group : synoGroups) {
            String relatedTitle = group.getTitle();
            switch (relatedTitle) {
                case "形近词" :
                    // If two groups share a title, the later one rebinds the same list and
                    // replaces the earlier adapter.
                    bindRelatedList(rvXJList, tvXingJinTitle, group.getSynonyms());
                    break;
                case "音近词" :
                    bindRelatedList(rvYJList, tvYinJinTitle, group.getSynonyms());
                    break;
            }
        }
        return relatedResults;
    }

    /**
     * The list and its title are hidden together when the synonyms are null or empty; only a
     * non-empty list gets a fresh adapter and layout manager.
     */
    private void bindRelatedList(RecyclerView rvList, TextView tvTitle, ArrayList<Synonym> synonyms) {
        int visibility = (synonyms == null || synonyms.size() == 0) ? View.GONE : View.VISIBLE;
        rvList.setVisibility(visibility);
        tvTitle.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            LexNoResultAdapter adapter = new LexNoResultAdapter(context, synonyms, query);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            // Auto-measure lets the list size itself to its rows under a wrap-content height.
            layoutManager.setAutoMeasureEnabled(true);
            rvList.setLayoutManager(layoutManager);
            rvList.setAdapter(adapter);
        }
    }
}

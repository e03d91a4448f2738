/*
 * Creates one list view of example sentences per call. It wraps the given details in a sentence
 * adapter that also receives the title, the all-examples flag and the query callback.
 */
package evratix.android.result;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import evratix.android.adapter.ResultPage.LexSentenceAdapter;
import evratix.android.query.callback.SuggestCallback;
import evratix.android.query.schema.ExampleDetail;

import java.util.ArrayList;

public class ResultListBuilder {

    private Context context;
    private SuggestCallback query;
    /**
     * This layout manager is the one given to the view that createResultView returned last;
     * each call makes its own.
     */
    private LinearLayoutManager layoutManager;

    public ResultListBuilder(Context context, SuggestCallback query) {
        this.query = query;
        this.context = context;
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setAutoMeasureEnabled(true);
    }

    /**
     * Every call returns a new view at full width and content height. The layout manager is made
     * fresh because RecyclerView rejects a layout manager already attached to another view.
     */
    public RecyclerView createResultView(String title, ArrayList<ExampleDetail> exampDetails, boolean isAllExamples) {
        RecyclerView rvRecycleView = new RecyclerView(context);
        rvRecycleView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LexSentenceAdapter adapter = new LexSentenceAdapter(context, title, exampDetails, isAllExamples, query);
        layoutManager = new LinearLayoutManager(context);
        // Auto-measure lets the list take its rows' height under a wrap-content height.
        layoutManager.setAutoMeasureEnabled(true);
        rvRecycleView.setLayoutManager(layoutManager);
        rvRecycleView.setAdapter(adapter);
        return rvRecycleView;
    }

    public void release() {
    }
}

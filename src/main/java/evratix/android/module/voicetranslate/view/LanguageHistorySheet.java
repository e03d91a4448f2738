/*
 * Bottom sheet that lists two groups of language history entries, each under its own header
 * string, and passes a tapped entry to a listener. setLanguages has to run before the view is
 * created, because initList reads both lists once in onCreateView. Clicks arrive through the
 * adapter's child-click callback and are mapped back to the section item by position.
 */
package evratix.android.module.voicetranslate.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.activity.R;
import evratix.android.adapter.ResultPage.LanguageSectionAdapter;
import evratix.android.dictionary.history.LanguageHistory;
import evratix.android.dictionary.history.LanguageHistorySection;
import evratix.android.utility.ViewUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flipboard.bottomsheet.commons.BottomSheetFragment;

import java.util.ArrayList;
import java.util.List;

public class LanguageHistorySheet extends BottomSheetFragment implements BaseQuickAdapter.OnItemChildClickListener {

    private LanguageSectionAdapter adapter;
    private OnLanguageSelectedListener listener;

    /**
     * These start as empty lists so initList can run without setLanguages. Lists passed to
     * setLanguages must not be null, because initList iterates them.
     */
    List<LanguageHistory> sourceHistory = new ArrayList<>();
    List<LanguageHistory> targetHistory = new ArrayList<>();

    public void setLanguages(List<LanguageHistory> sourceList, List<LanguageHistory> targetList) {
        sourceHistory = sourceList;
        targetHistory = targetList;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice_translate_footer, container, false);

        initList(view);

        return view;
    }

    /**
     * Builds one flat list: the first header, each source entry, the second header, then each
     * target entry. For example, 2 sources and 1 target give 5 items, with headers at positions 0
     * and 3. Click positions index this same list.
     */
    private void initList(View view) {
        RecyclerView recyclerView = (RecyclerView) ViewUtils.findChildView(view, R.id.rv_language_history);
        List<LanguageHistorySection> data = new ArrayList<>();
        data.add(new LanguageHistorySection(true, BingDictionaryApplication.getInstance().getResources().getString(evratix.android.utility.R.string.translate_language_history_one)));
        for (LanguageHistory language : sourceHistory) {
            data.add(new LanguageHistorySection(language));
        }
        data.add(new LanguageHistorySection(true, BingDictionaryApplication.getInstance().getResources().getString(evratix.android.utility.R.string.translate_language_history_two)));
        for (LanguageHistory translate : targetHistory) {
            data.add(new LanguageHistorySection(translate));
        }

        adapter = new LanguageSectionAdapter(R.layout.popup_language_item, R.layout.popup_language_item_header, data);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BingDictionaryApplication.getInstance());
        // Lets the layout manager size the list from its rows.
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(this);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads the item from this class's own adapter field. Only clicks on the rl_item view are
        // forwarded, and they are dropped when no listener is set.
        LanguageHistorySection item = (LanguageHistorySection) this.adapter.getData().get(position);
        switch (view.getId()) {
            case R.id.rl_item:
                if (listener != null) {
                    listener.onLanguageSelected(item);
                }
                break;
        }
    }

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(LanguageHistorySection language);
    }

    public void setOnLanguageSelectedListener(OnLanguageSelectedListener listener) {
        this.listener = listener;
    }

}

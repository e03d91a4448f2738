/*
 * Shows the stored translate history in a list view and keeps the list in step with what the user
 * does to it. The constructor finds the list, builds a popup menu from a menu resource and
 * registers the listeners. refreshList builds a fresh adapter over the store's items and, on its
 * first call, attaches a footer whose mode depends on whether any items remain. A tap passes the
 * tapped pair's first string to the callback, a long press opens the popup and records which item
 * was pressed, and choosing a menu entry removes that item and rebuilds the list.
 */
package evratix.android.widget;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.util.Pair;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import evratix.android.activity.R;
import evratix.android.adapter.HistoryAdapter2;
import evratix.android.query.callback.DetailCallback;
import evratix.android.query.database.QueryHistory;
import evratix.android.query.database.TranslateHistory;
import evratix.android.utility.Analytics;
import evratix.android.view.ResultPage.TranslateHistoryFooterView;

import java.util.ArrayList;

import me.kareluo.ui.OptionMenuView;

public class HistoryListController {
    private DetailCallback searchListener;
    private ListView suggestionList = null;

    private Context context = null;
    private String currentQuery = "";
    /**
     * Store index of the long-pressed item, written by the long-click listener and read when a
     * menu entry is chosen; it is -1 until the first long press.
     */
    private int selectedPosition = -1;
    private me.kareluo.ui.c_2 optionMenu = null;
    /**
     * Loaded once when the controller is created; removals and clears go to this same store, so
     * getItems reflects them on the next refresh.
     */
    private QueryHistory historyStore = TranslateHistory.load();
    private TranslateHistoryFooterView footerView;


    public HistoryListController(LinearLayout mainLayout, Context context, DetailCallback listener)
    {
        this.searchListener = listener;
        this.context = context;
        suggestionList = (ListView)mainLayout.findViewById(R.id.lv_autosugg);

        optionMenu = new me.kareluo.ui.c_2(context, R.menu.menu_popup_historylistview, new MenuBuilder(context));
        optionMenu.a(new int[]{3, 0});

        setupListeners();
    }

    private void setupListeners()
    {
        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's wrapping adapter reports an id of -1 for footer rows, so this check
                // skips taps on the footer as well as any id beyond the stored items.
                if(id < 0 || id >= historyStore.getItems().size())
                    return;

                if(searchListener != null)
                {
                    Object object = parent.getAdapter().getItem(position);
                    // Only Pair items carry a word, and the pair's first element is the one passed
                    // on as the selected word.
                    if(object != null && object instanceof Pair<?, ?>) {
                        Pair<String, String> pair = (Pair<String, String>) object;
                        searchListener.onWordSelected(pair.first);
                    }
                }

                // The tracked action depends only on whether currentQuery is empty.
                String action = currentQuery.isEmpty() ? Analytics.code3D : Analytics.code4C;
                Analytics.trackEvent(context, Analytics.code4B, action, null);
            }
        });

        suggestionList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                optionMenu.a(view);

                // When position equals id, the row maps straight to a store index; otherwise one
                // is subtracted for a leading row, e.g. position 3 with id 2 gives index 2.
                selectedPosition = position == id ? position : position - 1;
                return true;
            }
        });

        suggestionList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every scroll-state change, including a return to idle, is reported as true.
                searchListener.onListScrolled(true);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        optionMenu.setOnMenuClickListener(new OptionMenuView.a_2() {
            @Override
            public boolean onOptionMenuClick(int position, me.kareluo.ui.b_2 menuItem) {
                optionMenu.dismiss();
                // Removes the entry chosen by the last long press, then rebuilds the adapter so
                // that the list and the footer mode reflect the new count.
                historyStore.remove(selectedPosition);

                refreshList();
                Analytics.trackEvent(context, Analytics.code4B, Analytics.code1D, null);
                return true;
            }
        });
    }

    public void clearAndRefresh()
    {
        historyStore.clear();
        refreshList();
    }

    public void refreshList()
    {
        ArrayList<Pair<String, String>> items = historyStore.getItems();

        // The footer is created and added only once; later refreshes reuse it and only switch its
        // mode.
        if(footerView == null) {
            footerView = new TranslateHistoryFooterView(context, searchListener);
            suggestionList.addFooterView(footerView, null, false);
        }

        // A non-empty history shows the footer's clear mode; an empty one shows the other mode.
        if(items.size() > 0)
            footerView.setDisplayMode(TranslateHistoryFooterView.MODE_CLEAR);
        else
            footerView.setDisplayMode(TranslateHistoryFooterView.MODE_ADV);

        // Each refresh replaces the old adapter with a new one over the current items.
        HistoryAdapter2 adapter = new HistoryAdapter2(context, items);
        suggestionList.setAdapter(adapter);
    }
}

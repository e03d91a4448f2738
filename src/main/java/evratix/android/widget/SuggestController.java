/*
 * Drives the list under a search box. When the query is empty, the list shows query or translation
 * history, with a footer when items exist and, when conditions allow, a header offering the
 * clipboard text. When text is typed, the same ListView switches to a suggestion adapter. setQuery
 * is the entry point: a non-empty query goes to requestSuggestions, and an empty one to
 * refreshList. The mode field records what the list shows and gates the long-press delete menu.
 * firstLoad makes the first suggestion request after each history refresh install a fresh adapter.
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
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.adapter.AutoSuggestAdapter;
import evratix.android.adapter.HistoryAdapter;
import evratix.android.adapter.HistoryAdapter2;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.query.callback.ResultCallback;
import evratix.android.query.callback.SuggestListCallback;
import evratix.android.query.database.QueryHistory;
import evratix.android.query.database.TranslateHistory;
import evratix.android.query.QueryManager;
import evratix.android.utility.Analytics;
import evratix.android.utility.ClipboardUtils;
import evratix.android.utility.TextUtil;
import evratix.android.utility.ViewUtils;
import evratix.android.view.ResultPage.LexASFooterView;

import java.util.ArrayList;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.PopupMenuView;

public class SuggestController {
    /**
     * Mode 0 shows query history with HistoryAdapter, and mode 1 shows suggestions (set in
     * requestSuggestions). This value shows translation history with HistoryAdapter2.
     */
    public static final int MODE_HISTORY = 2;
    private LinearLayout container = null;
    private ListView listView = null;
    private LexASFooterView footerView;
    private LinearLayout clipboardHeader;
    private Context context = null;
    private AutoSuggestAdapter suggestAdapter = null;
    /**
     * Set true by each refreshList, so the next requestSuggestions installs a new suggestion
     * adapter in place of the history adapter.
     */
    private boolean firstLoad = true;
    private String currentQuery = "";
    /**
     * selectedPosition holds the data index of the long-pressed row, or -1 when the clipboard
     * header was long-pressed.
     */
    private int selectedPosition = -1, mode = 0;
    private boolean translateMode = false;
    private QueryHistory dataSource;
    private PopupMenuView popupMenu = null;
    private String clipboardText;
    private ResultCallback callback;
    
    public SuggestController(LinearLayout container, Context context, ResultCallback callback, int mode) {
        // A mode argument of 1 selects translation history and sets translateMode for good. Any
        // other value uses the shared QueryHistory and starts in mode 0.
        if (mode != 1)
            dataSource = QueryHistory.getInstance();
        else {
            this.mode = MODE_HISTORY;
            translateMode = true;
            dataSource = TranslateHistory.load();
        }
        this.callback = callback;
        
        this.container = container;
        this.context = context;
        listView = (ListView) this.container.findViewById(R.id.lv_autosugg);
        popupMenu = new PopupMenuView(context, R.menu.menu_popup_historylistview, new MenuBuilder(context));
        popupMenu.setSites(new int[] { 3, 0 });
        bindListeners();
    }
    
    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with a negative id, such as the footer and header views added in
                // refreshList, are ignored. The clipboard header has its own click listener.
                if (id < 0) return;
                
                if (callback != null) {
                    Object obj = parent.getAdapter().getItem(position);
                    // Only Pair items carry a query; its first element is the text passed on.
                    if (obj != null && obj instanceof Pair<?, ?>) {
                        Pair<String, String> item = (Pair<String, String>) obj;
                        callback.onQuerySelected(item.first);
                    }
                }
                
                Analytics.trackEvent(context, Analytics.code4B, (currentQuery == null || currentQuery.isEmpty())? Analytics.code3D : Analytics.code4C, null);
            }
        });
        
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The delete menu is offered only while history is shown, not suggestions.
                if (mode == 0 || mode == MODE_HISTORY) {
                    popupMenu.show(view);
                    // position equals id when no header shifts the rows. With the clipboard header
                    // present, one is taken off. Example: the third history row has position 3 and
                    // id 2, so index 2 is stored.
                    selectedPosition = position == id ? position : position - 1;
                    return true;
                }
                
                return false;
            }
        });
        
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change hides the keyboard.
                callback.hideKeyboard(true);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {              
            }
        });
        
        popupMenu.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {

            @Override
            public boolean onOptionMenuClick(int position, OptionMenu menu) {
                popupMenu.dismiss();
                
                if (mode == 0 || mode == MODE_HISTORY) {
                    // Dismissing the clipboard header stores its text in clipboardDataInAs.
                    // refreshList compares against that value, so the same text does not bring the
                    // header back.
                    if (selectedPosition == -1 && clipboardHeader != null) {
                        listView.removeHeaderView(clipboardHeader);
                        PersonalizationSettings.clipboardDataInAs = clipboardText;
                    } else {
                        // Removes the history entry at the stored data index, then rebuilds the
                        // list so the adapter sees the change.
                        dataSource.remove(selectedPosition);
                        
                        refreshList();
                        Analytics.trackEvent(context, Analytics.code4B, Analytics.code1D, null);
                    }
                    
                    return true;
                }
                
                return false;
            }
        });
    }

    public void setQuery(String query) {
        currentQuery = query;
        if (query != null && !query.isEmpty())
            requestSuggestions(query);
        else
            refreshList();
    }
    
    /**
     * Empties the data source, detaches the footer, then rebuilds the now-empty history list.
     */
    public void clear() {
        dataSource.clear();
        
        footerView.setVisibility(View.GONE);
        listView.removeFooterView(footerView);
        
        refreshList();
    }
    
    private void refreshList() {
        ArrayList<Pair<String, String>> items = dataSource.getItems();
        // Suggestions set mode to 1, so translation history restores its own mode here.
        if (translateMode) mode = MODE_HISTORY;
        
        int count = listView.getFooterViewsCount();
        // The footer is created and added once, as a non-selectable row, and then only shown or
        // hidden. It is detached when there are no items.
        if (items.size() > 0) {
            if (count == 0) {
                footerView = new LexASFooterView(context, callback);
                listView.addFooterView(footerView, null, false);
            } else {
                footerView.setVisibility(View.VISIBLE);
            }
        } else if (footerView != null) {
            footerView.setVisibility(View.GONE);
            listView.removeFooterView(footerView);
        }
        
        count = listView.getHeaderViewsCount();
        clipboardText = ClipboardUtils.getClipboardText(context);
        // The header is added only if clipboard monitoring is on, no header is attached yet, and
        // the text is non-blank. The text must also not be Chinese, the list must not be showing
        // translation history, the text must differ, ignoring case, from the last used or
        // dismissed clipboard text, and ClipboardUtils must not mark it as ignored.
        if (PersonalizationSettings.monitorClipboard && 
                count == 0 && !clipboardText.trim().isEmpty() && 
                !TextUtil.isChineseText(clipboardText) && 
                mode != MODE_HISTORY &&
                !PersonalizationSettings.clipboardDataInAs.equalsIgnoreCase(clipboardText) && 
                !ClipboardUtils.isIgnoredText(clipboardText)) {
            clipboardHeader = (LinearLayout) ViewUtils.inflateView(context, R.layout.query_listview_header);
            TextView tv = (TextView) ViewUtils.findChildView(clipboardHeader, R.id.tv_clipboard_content);
            tv.setText(clipboardText);
            listView.addHeaderView(clipboardHeader);
            clipboardHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the text as used keeps the header from reappearing on the next
                    // refresh.
                    PersonalizationSettings.clipboardDataInAs = clipboardText;
                    clipboardHeader.setVisibility(View.GONE);
                    listView.removeHeaderView(clipboardHeader);
                    
                    if (callback != null)
                        callback.onQuerySelected(clipboardText);
                }
            });

            clipboardHeader.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    popupMenu.show(v);
                    // -1 tells the menu handler that the header, not a history row, was pressed.
                    selectedPosition = -1;
                    return true;
                }
            });
        }
        
        if (mode == MODE_HISTORY) {
            HistoryAdapter2 historyAdapter = new HistoryAdapter2(context, items);
            listView.setAdapter(historyAdapter);
        } else {
            HistoryAdapter historyAdapter = new HistoryAdapter(context, items);
            listView.setAdapter(historyAdapter);
            // Any mode other than translation history returns to plain query history here.
            mode = 0;
        }
    
        firstLoad = true;
    }
    
    private void requestSuggestions(String query) {
        if (footerView != null) footerView.setVisibility(View.GONE);
        
        // The adapter is replaced only on the first request after a history refresh. Later
        // keystrokes reuse it, and its contents are updated in place.
        if (suggestAdapter == null || firstLoad) {
            suggestAdapter = new AutoSuggestAdapter(context);
            listView.setAdapter(suggestAdapter);
            mode = 1;
            firstLoad = false;
        }
        
        QueryManager qm = QueryManager.getInstance(context.getApplicationContext());
        qm.querySuggest(query, new SuggestListCallback() {
            @Override
            public void onResult(String query, ArrayList<Pair<String, String>> results) {
                // Results are applied only if their query still equals the current one, so a reply
                // to an older keystroke cannot overwrite newer suggestions.
                if (query.equals(currentQuery) && results != null) 
                    suggestAdapter.updateSuggestions(results, query);
            }
            
            @Override
            public void onError(String query, String error) {
                
            }
        });
    }
}

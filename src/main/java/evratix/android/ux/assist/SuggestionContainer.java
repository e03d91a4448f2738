/*
 * Switches a search screen between a results panel and a suggestion panel. The suggestion list
 * shows query history while the query box is empty, and auto-suggestions for its current text
 * otherwise. A TextWatcher on the box makes that choice on every edit and records mCurrentQuery,
 * which the asynchronous suggestion callback compares against so stale responses are dropped. Both
 * list modes resolve taps through currentSuggPairList, passing the pair's first element to the
 * public onItemSelected listener. The SmartOrder button toggles the static
 * PersonalData.smartSuggestion flag and recolors itself.
 */
package evratix.android.ux.assist;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.adapter.AutosuggListViewAdapter;
import evratix.android.adapter.HistoryAdapter;
import evratix.android.personalization.PersonalData;

import valnevia.android.query.DictQueryClient;
import valnevia.android.query.listener.QueryAutosuggListener;

import java.util.ArrayList;

public class SuggestionContainer {

    private LinearLayout ll_sugg_container = null;
    private LinearLayout ll_result_container = null;
    private LinearLayout ll_sugg = null;
    private RelativeLayout rl_navigationbar = null;

    private ListView lv_sugg = null;
    private EditText et_queryBox = null;
    private Context mContext = null;
    private AutosuggListViewAdapter mAutosuggListViewAdapter = null;
    /**
     * True once showHistory has put its own adapter on the list, which tells showAutoSugg to
     * reinstall the suggestion adapter and its click listener.
     */
    private boolean mAdapterChanged = true;
    /**
     * The last text seen by the watcher; suggestion replies for any other query are ignored.
     */
    private String mCurrentQuery = "";
    private Button btn_smartorder = null;
    private ImageButton btn_clearHistory = null;
    private TextView tv_navi_header = null;

    private Button btn_addToWordlist = null;


    /**
     * The suggestion container must hold frame_sugg with lv_autosugg inside it, and rl_topbar with
     * the SmartOrder button, clear button and header inside it. initEvent runs last, because
     * refreshColor needs btn_smartorder and mContext to be set already.
     */
    public SuggestionContainer(LinearLayout ll_result_container, LinearLayout ll_sugg_container, EditText et_queryBox, Context mContext, Button btn_addToWordlist) {
        super();

        this.ll_sugg_container = ll_sugg_container;
        this.ll_result_container = ll_result_container;

        ll_sugg = (LinearLayout) this.ll_sugg_container.findViewById(R.id.frame_sugg);
        lv_sugg = (ListView) ll_sugg.findViewById(R.id.lv_autosugg);

        this.et_queryBox = et_queryBox;

        rl_navigationbar = (RelativeLayout) this.ll_sugg_container.findViewById(R.id.rl_topbar);


        btn_smartorder = (Button) rl_navigationbar.findViewById(R.id.btn_smartorder);
        btn_clearHistory = (ImageButton) rl_navigationbar.findViewById(R.id.btn_clearHistory);
        tv_navi_header = (TextView) rl_navigationbar.findViewById(R.id.tv_navi_header);

        this.btn_addToWordlist = btn_addToWordlist;

        this.mContext = mContext;


        initEvent();
    }

    private void initEvent() {
        this.et_queryBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box switches to history, and any other text requests suggestions.
                // mCurrentQuery is updated after the request is sent, so the reply is checked
                // against whatever value it holds when the reply arrives.
                if (s.length() == 0) {
                    showHistory();
                } else {
                    showAutoSugg(s.toString());
                }
                mCurrentQuery = s.toString();

            }
        });

        // Brings the button's label and color in line with the flag's current value at startup.
        refreshColor();

        btn_smartorder.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The flag is static, so toggling it here changes it for every reader of
                // PersonalData, not just this container.
                PersonalData.smartSuggestion = !PersonalData.smartSuggestion;
                refreshColor();
            }
        });
    }

    private void refreshColor() {
        if (PersonalData.smartSuggestion) {
            btn_smartorder.setTextColor(mContext.getResources().getColor(R.color.white));
            btn_smartorder.setText("SmartOrder(ON)");
        } else {
            btn_smartorder.setTextColor(mContext.getResources().getColor(R.color.gray));
            btn_smartorder.setText("SmartOrder(OFF)");
        }
    }

    /**
     * History is loaded only when the box is empty; otherwise the list keeps whatever it last
     * showed.
     */
    public void showSuggContainer() {

        btn_addToWordlist.setVisibility(View.GONE);

        ll_result_container.setVisibility(View.GONE);
        ll_sugg_container.setVisibility(View.VISIBLE);

        if (et_queryBox.getText().length() == 0)
            showHistory();
    }

    /**
     * The reverse of showSuggContainer: it restores the add-to-wordlist button and the results
     * panel.
     */
    public void hideSuggContainer() {
        btn_addToWordlist.setVisibility(View.VISIBLE);
        ll_sugg_container.setVisibility(View.GONE);
        ll_result_container.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new HistoryAdapter on every call and makes the history list the pairs that taps
     * resolve against. It also sets mAdapterChanged, because the suggestion adapter is no longer
     * on the list.
     */
    private void showHistory() {
        tv_navi_header.setText(mContext.getResources().getString(R.string.queryhistory));
        btn_clearHistory.setVisibility(View.VISIBLE);
        btn_smartorder.setVisibility(View.GONE);

        ArrayList<Pair<String, String>> historyList = DictQueryClient.getInstance(mContext).getHistory();

        HistoryAdapter adapter = new HistoryAdapter(mContext, historyList);
        lv_sugg.setAdapter(adapter);
        currentSuggPairList = historyList;

        lv_sugg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no pairs there is nothing to map the tapped position to, so the tap is
                // ignored.
                if (currentSuggPairList == null ||
                        currentSuggPairList.size() == 0)
                    return;

                String headword = currentSuggPairList.get(position).first;

                if(onItemSelected != null)
                {
                    onItemSelected.ItemSelected(headword);
                }
            }
        });
        mAdapterChanged = true;
    }

    /**
     * Shared by both modes and always replaced together with the list's contents, so a tapped
     * position indexes the pairs being shown.
     */
    private ArrayList<Pair<String, String>> currentSuggPairList = new ArrayList<Pair<String, String>>();

    private void showAutoSugg(String query) {

        tv_navi_header.setText(mContext.getResources().getString(R.string.queryautosugg));
        btn_clearHistory.setVisibility(View.GONE);
        btn_smartorder.setVisibility(View.VISIBLE);

        // The suggestion adapter is created once and reused across keystrokes until history mode
        // replaces it.
        if (mAutosuggListViewAdapter == null || mAdapterChanged) {
            mAutosuggListViewAdapter = new AutosuggListViewAdapter(mContext);
            lv_sugg.setAdapter(mAutosuggListViewAdapter);

            lv_sugg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (currentSuggPairList == null ||
                            currentSuggPairList.size() == 0)
                        return;

                    String headword = currentSuggPairList.get(position).first;
                    if(onItemSelected != null)
                    {
                        onItemSelected.ItemSelected(headword);
                    }
                }
            });
            mAdapterChanged = false;
        }

        // Runs asynchronously; a query error is ignored and leaves the list as it was.
        DictQueryClient.getInstance(mContext).getAutoSuggestion(query, new QueryAutosuggListener() {

            @Override
            public void onQueryError(String query, String errorMsg) {

            }

            @Override
            public void onQueryComplete(String query, ArrayList<Pair<String, String>> autoSuggPairs) {
                // Drops stale or empty replies. For example, if the user types "ap" and then
                // "app", a late reply for "ap" arrives while mCurrentQuery is "app" and is
                // discarded.
                if (!query.equals(mCurrentQuery) || autoSuggPairs == null)
                    return;
                // The adapter and the tap lookup list are updated together, so positions in the
                // view match currentSuggPairList.
                mAutosuggListViewAdapter.update(autoSuggPairs, query);
                currentSuggPairList = autoSuggPairs;
            }
        });
    }

    /**
     * Reports the suggestion container's own visibility flag, not whether it is actually on
     * screen.
     */
    public boolean isVisible() {
        return ll_sugg_container.getVisibility() == View.VISIBLE;
    }

    //选择获取的回调函数。
    public ItemSelectedListener onItemSelected = null;

    /**
     * Receives the headword (the pair's first element) of the tapped history or suggestion row.
     */
    public static interface ItemSelectedListener
    {
        public void ItemSelected(String words);
    }

}

/*
 * Hosts a search screen that swaps one container between an auto-suggest panel and a word-result
 * panel. onCreateView binds the views, reads the optional "query" and "searchDirectly" arguments
 * and registers with EventBus. Its forced visibility hint lets BaseFragment's tryLoadContent run
 * onFirstVisible once onViewCreated marks the view created. onFirstVisible builds the header,
 * suggest controller, result controller and the callbacks that connect them: typing goes to
 * suggestions, a submitted search goes to results, and back hides the keyboard and then pops the
 * back stack after a delay. Word-position events refresh the results until onDestroyView
 * unregisters.
 */
package evratix.android.fragment;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import evratix.android.activity.HomepageActivity;
import evratix.android.activity.R;
import evratix.android.widget.SuggestController;
import evratix.android.result.QueryResultController;
import evratix.android.module.dialog.fragment.ClearHistoryDialog;
import evratix.android.mvp.entity.WordPositionChangeEvent;
import evratix.android.query.callback.CancelCallback;
import evratix.android.query.callback.PagedCallback;
import evratix.android.query.callback.ResultCallback;
import evratix.android.utility.Analytics;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;
import evratix.android.view.SearchHeaderView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchFragment extends BaseFragment {

    @BindView(R.id.ll_header_container)
    LinearLayout ll_header_container;
    @BindView(R.id.ll_search_container)
    LinearLayout ll_search_container;
    /**
     * Not bound from the layout; showContainer(0) inflates it on first use, so it must run before
     * anything reads this field.
     */
    LinearLayout autoSuggestContainer;
    RelativeLayout wordResultContainer;
    SearchHeaderView headerView;
    InputMethodManager inputMethodManager;
    PagedCallback searchListener;
    private ResultCallback queryListener;
    SuggestController autoSuggestView;
    /**
     * Null until onFirstVisible runs, which is why onDestroyView checks it.
     */
    QueryResultController wordResultPresenter;
    /**
     * Tracks which panel showContainer added last; isWordResultShown exposes it.
     */
    private boolean wordResultShown = false;
    /**
     * Any message runs this override. The back-stack pop comes after super.handleMessage returns,
     * whatever the activity reference holds.
     */
    private WeakHandler weakHandler = new WeakHandler((HomepageActivity) getActivity()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getFragmentManager().popBackStack();
        }
    };
    private String query;

    private Unbinder unbinder;
    private boolean searchDirectly = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context was stored by BaseFragment.onAttach, which runs before onCreateView.
        inputMethodManager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        // Fills ll_header_container and ll_search_container through SearchFragment_ViewBinding;
        // the returned Unbinder clears them in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        // Each view creation registers once, and onDestroyView unregisters, so a recreated view
        // does not register the same subscriber twice, which EventBus rejects.
        EventBus.getDefault().register(this);
        // visible becomes true here while viewCreated is still false, so loading waits until
        // onViewCreated calls tryLoadContent again.
        setUserVisibleHint(true);
        // Without arguments, query stays null and searchDirectly stays false, so onFirstVisible
        // starts with empty suggestions.
        if (getArguments() != null) {
            query = getArguments().getString("query");
            searchDirectly = getArguments().getBoolean("searchDirectly");
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter exists only if onFirstVisible has run.
        if (wordResultPresenter != null)
            wordResultPresenter.postRefreshEvent();
        EventBus.getDefault().unregister(this);
        // A pop still pending from hideKeyboard would run after the fragment is gone.
        weakHandler.removeCallbacksAndMessages(null);
        // Released with the view; onCreateView gets it again.
        inputMethodManager = null;
        if (unbinder != null)
            unbinder.unbind();
    }

    public boolean isWordResultShown() {
        return wordResultShown;
    }


    /**
     * called after this fragment became visible for first time
     */
    @Override
    protected void onFirstVisible() {
        // Must come before the SuggestController below, because this call is what inflates
        // autoSuggestContainer.
        showContainer(0); // load autoSugg
        searchListener = new PagedCallback() {
            @Override
            public void onBack() {
                // hide the keyboard
                hideKeyboard();
                // report the event
                Analytics.trackEvent(context, Analytics.code4B, Analytics.code26, null);
            }

            // pass query from SearchHeaderView to SuggestionContainer
            @Override
            public void onQueryChanged(String query) {
                // Every change to the text switches back to the suggestion panel before passing
                // the new text on.
                showContainer(0);
                autoSuggestView.setQuery(query);
            }

            @Override
            public void onSearch(String query) {
                // The result panel is attached before the search so its output lands in a visible
                // container.
                showContainer(1);
                wordResultPresenter.searchWord(query, false, true);
                Analytics.trackEvent(getContext(), Analytics.code4B, Analytics.code5C, null);
            }

            @Override
            public void onClearFocus() {
                headerView.clearFocus();
            }
        };
        headerView = new SearchHeaderView(context, searchDirectly, searchListener);
        ll_header_container.addView(headerView);

        queryListener = new ResultCallback() {
            @Override
            public void onQuerySelected(String query) {
                // search result
                SearchFragment.this.showContainer(1);
                // A null or empty selection still switches to results but leaves the header text
                // unchanged.
                if (query != null && !query.isEmpty()) {
                    SearchFragment.this.headerView.setHeadText(query);
                }
                // UMengEvents logEvent
                UmengEvents.logEvent(null, context, UmengEvents.resultSearchHistory);
                Analytics.trackEvent(getContext(), Analytics.code4B, Analytics.code4C, null);
            }

            // show clear history dialog
            @Override
            public void onClearHistory() {
                ClearHistoryDialog dialog = new ClearHistoryDialog();
                dialog.setListener(new CancelCallback() {
                    @Override
                    public void onConfirm() {
                        autoSuggestView.clear();
                        // UMengEvents logEvent
                        UmengEvents.logEvent(null, context, UmengEvents.resultClearHistory);
                        Analytics.trackEvent(context, Analytics.code4B, Analytics.code2D, null);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // Added through the activity's android.app fragment manager under the tag
                // "MSADialog", not through this support fragment's manager.
                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                ft.add(dialog, "MSADialog");
                ft.commit();
            }

            @Override
            public void hideKeyboard(boolean show) {
                // The keyboard is only hidden while the input method is active; the token comes
                // from the header container's window.
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(SearchFragment.this.ll_header_container.getWindowToken(), 0);
                }
            }
        };
        autoSuggestView = new SuggestController(autoSuggestContainer, context, queryListener, 0);
        // Reuses a container already inflated by showContainer(1), so the controller and the panel
        // switch share one view.
        if (wordResultContainer == null)
            wordResultContainer = (RelativeLayout) ViewUtils.inflateView(context, R.layout.frame_word_result);
        wordResultPresenter = new QueryResultController();
        wordResultPresenter.init(context, wordResultContainer, searchListener);
        // With searchDirectly the query goes through setHeadText, otherwise through setTextOnly;
        // either way suggestions get the same query, or "" when none was passed.
        if (query != null && !query.isEmpty()) {
            if (searchDirectly)
                headerView.setHeadText(query);
            else
                headerView.setTextOnly(query);
            autoSuggestView.setQuery(query);
        } else autoSuggestView.setQuery("");
    }

    /**
     * @param i 0, auto suggest, 1, {@link QueryResultController} word result
     */
    private void showContainer(int i) {
        // Before binding or after unbind the container is null, so a late callback does nothing.
        if (ll_search_container == null) return;
        ll_search_container.removeAllViews();
        // An index other than 0 or 1 leaves the container empty and wordResultShown unchanged.
        switch (i) {
            case 0:
                if (autoSuggestContainer == null)
                    autoSuggestContainer = (LinearLayout) ViewUtils.inflateView(context, R.layout.frame_autosugg);
                ll_search_container.addView(autoSuggestContainer);
                wordResultShown = false;
                break;
            case 1:
                if (wordResultContainer == null)
                    wordResultContainer = (RelativeLayout) ViewUtils.inflateView(context, R.layout.frame_word_result);
                ll_search_container.addView(wordResultContainer);
                wordResultShown = true;
                break;
        }
    }

    private void hideKeyboard() {
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(ll_header_container.getWindowToken(), 0);
        }
        // After 100 ms the handler pops this fragment off the back stack; onDestroyView removes
        // the message if the view goes first.
        weakHandler.sendEmptyMessageDelayed(1, 100);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWordShowPositionChanged(WordPositionChangeEvent event) {
        wordResultPresenter.refresh();
    }

    /**
     * Holds the activity through a WeakReference so a queued message does not keep it reachable;
     * handling returns at once if the activity has been collected.
     */
    static class WeakHandler extends Handler {
        WeakReference<HomepageActivity> activityRef;

        public WeakHandler(HomepageActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HomepageActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            int what = msg.what;
        }
    }
}

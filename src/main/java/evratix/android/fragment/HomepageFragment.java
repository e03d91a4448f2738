/*
 * Runs the home screen hosted by HomepageActivity. It shows a looping pager of five daily-sentence
 * cards, a daily-word card with pronunciation, a favourite toggle and a related-word strip, a row
 * of daily news cards, and a feed list that keeps loading as the user scrolls. Content comes from
 * the shared PageCache singleton: its listener callbacks call showDailyWord, which binds the
 * sentence, word and news sections and then calls loadFeeds to fetch feed items through
 * FeedFetchTask. Views are found on the host activity rather than through this fragment's own root
 * view, so onViewCreated must run initDataManagers, initViews and initListeners in that order.
 * Search input, clipboard popups and the camera button hand off to a SearchFragment, the host
 * activity or an OCR activity, and a HomepageHandler moves the sentence pager forward every five
 * seconds.
 */
package evratix.android.fragment;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.activity.HomeSentenceActivity;
import evratix.android.activity.HomepageActivity;
import evratix.android.activity.LEXSecondaryActivity;
import evratix.android.activity.R;
import evratix.android.activity.WordEmbeddingActivity;
import evratix.android.adapter.home.FeedAdapter;
import evratix.android.adapter.home.LoopPagerAdapter;
import evratix.android.dictionary.Flag;
import evratix.android.dictionary.WordNeighboursParser;
import evratix.android.utility.AppContextHolder;
import evratix.android.cache.CachedPage;
import evratix.android.cache.DailyWordItem;
import evratix.android.cache.NewsItem;
import evratix.android.cache.PageCache;
import evratix.android.data.HomePage.FeedCollection;
import evratix.android.module.browsers.activity.DailyNewsBrowserActivity;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.module.radio.service.Radioservice;
import evratix.android.module.sentence.SentenceBookManager;
import evratix.android.mvp.activity.GlobalWebViewActivity;
import evratix.android.mvp.other.TypeDef;
import evratix.android.query.QueryManager;
import evratix.android.query.dictionary.AudioPlayer;
import evratix.android.query.callback.CollectCallback;
import evratix.android.query.callback.WordCallback;
import evratix.android.widget.WordListManager;
import evratix.android.feeds.FeedFetchTask;
import evratix.android.utility.Analytics;
import evratix.android.utility.AppConfig;
import evratix.android.utility.HashUtils;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.ClipboardUtils;
import evratix.android.utility.PermissionHelper;
import evratix.android.utility.DensityUtil;
import evratix.android.utility.DateUtil;
import evratix.android.utility.FontManager;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;
import evratix.android.utility.TextUtil;
import evratix.android.utility.ResultCallback;
import evratix.android.utility.HttpUtil;
import evratix.android.utility.transform.RoundedCornerTransform;
import evratix.android.view.HomeClipPopupView;
import evratix.android.view.HomepageScrollView;
import evratix.api.DictionaryApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.hanks.htextview.HTextView;
import com.microsoft.xiaoicesdk.ocrtranslator.gateway.ui.XIOCRActivity;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The RuntimePermissions annotation marks this fragment for the PermissionsDispatcher camera flow.
 * The methods annotated with NeedsPermission, OnShowRationale, OnPermissionDenied and
 * OnNeverAskAgain below belong to that flow, and checkCameraPermission and
 * onRequestPermissionsResult delegate to CameraPermissionHelper.
 */
@RuntimePermissions
public class HomepageFragment extends BaseFragment {

    private ProgressBar progressBar;
    /**
     * Holds exactly five sentence-card views, built in initDailySentencePager. The list stays null
     * if the pager view is not found, which is why bindDailySentence checks it before use.
     */
    private ArrayList<View> dailySentenceViews;
    private ViewPager dailySentencePager;

    /**
     * Formatted date of the page that showDailyWord last bound. If the next current page has the
     * same date and the call is not forced, the word card and news row are not rebuilt.
     */
    private String lastDailyDate;

    /**
     * Created again on every onResume. The runnable that checkClipboard posts shows its content in
     * whichever instance is current.
     */
    private me.kareluo.ui.PopupView clipPopup;

    /**
     * Set by serviceConnection once the radio service connects, so it is null before that. It is
     * passed to FeedAdapter when the adapter is first created, and it is told to stop the player
     * in onDestroy.
     */
    private Radioservice.PlayerBinder radioBinder;
    /**
     * Created in initListeners on the main thread. It drives the pager auto-advance and runs the
     * delayed related-word animations, and onDestroy clears all of its pending callbacks.
     */
    private HomepageHandler handler;

    /**
     * Reassigned each time bindDailyWord runs. The collect callback and onCollectionChange both
     * update this icon, so it always reflects the currently bound word.
     */
    private ImageView favoriteImage;

    LinearLayout homeContainer;

    LinearLayout newsCategoryLayout;

    LinearLayout dailyNewsLayout;

    LinearLayout actionBarBottom;

    LinearLayout headerLayout;

    LinearLayout dailyWordLayout;

    RecyclerView feedRecyclerView;

    FeedAdapter feedAdapter;

    RelativeLayout imageTranslateLayout;

    public EditText searchEditText;

    ImageView imageTranslateView;

    SwipeRefreshLayout swipeRefreshLayout;

    private InputMethodManager inputMethodManager;
    private WindowManager windowManager;

    /**
     * Feed items the fragment already knows about. Its UUID list and earliest or latest date
     * become the parameters of the next feed request, and a refresh replaces it with an empty
     * collection.
     */
    private FeedCollection homePageData;

    /**
     * Set by loadFeeds and onLoadMore, and cleared only when a feed result arrives while the
     * context is still set. It gates onLoadMore, while isRequesting separately blocks overlapping
     * loadFeeds calls.
     */
    private boolean isLoading = false;

    /**
     * Used together with toastInterval to throttle showNoMoreContent. Its toast appears at most
     * once per 60 000 ms.
     */
    private long lastToastTime = 0;
    private long toastInterval = 60 * 1000;

    /**
     * True while the header is drawn transparent over the pager. The scroll listener flips it only
     * when the scroll position crosses the pager height, and updateTopBarStyle reapplies the
     * matching look.
     */
    private boolean isTopBarTransparent = true;

    HomepageScrollView scrollView = null;

    /**
     * Offset passed to findPageBefore by the switch-word button. It cycles through 1, 2, 3, 4, 0
     * and back to 1.
     */
    int dailySentenceIndex = 0;

    /**
     * True from task.execute in loadFeeds until that task's callback runs. While it is set,
     * loadFeeds returns at once, so at most one feed request is in flight at a time.
     */
    private boolean isRequesting = false;

    /**
     * Shared PageCache instance assigned in initDataManagers. It must be set before initListeners
     * attaches its listener and before onResume calls refreshAll on it.
     */
    private PageCache homePageLoader = null;

    public static HomepageFragment newInstance() {
        return new HomepageFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here: the loader must exist before initListeners attaches its listener,
        // and the views must be looked up before listeners are bound to them.
        super.onCreate(savedInstanceState);
        layoutInflater = getLayoutInflater(savedInstanceState);
        // The input method manager hides the keyboard in onResume, and the window manager supplies
        // the display width that createNewsItem uses to size news cards.
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        initDataManagers();
        initViews();
        initListeners();
    }

    @Override
    public void onResume() {
        // Each resume binds the radio service, starts a full page-cache refresh with the spinner
        // showing, recreates the clipboard popup and, if the fragment is visible, checks the
        // clipboard.
        super.onResume();

        // bind music service.
        Intent intent = new Intent(context, Radioservice.class);
        // The binder arrives asynchronously in serviceConnection.onServiceConnected. Until then
        // radioBinder stays as it was.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Guarantees a collection exists so that loadFeeds can call toUuidJson on it.
        if (this.homePageData == null) {
            homePageData = new FeedCollection();
        }

        inputMethodManager.hideSoftInputFromWindow(headerLayout.getWindowToken(), 0);

        // Refresh results come back through the PageCache listener set in initListeners. That
        // listener stops the spinner started on the next line, either in showDailyWord or in
        // onError.
        homePageLoader.refreshAll(context, true, false);
        swipeRefreshLayout.setRefreshing(true);

        clipPopup = new me.kareluo.ui.PopupView(context);
        // visible is the flag kept by BaseFragment. When the fragment is hidden, onVisible does
        // the clipboard check later instead.
        if (visible) {
            checkClipboard();
        }
    }

    @Override
    protected void onVisible() {
        // The clipboard popup is offered only when the search box is empty, so it does not
        // interrupt text the user is typing.
        if (searchEditText != null) {
            if (searchEditText.getText().toString().trim().isEmpty()) {
                checkClipboard();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initListeners, so the fragment stops receiving
        // collection events after it is destroyed.
        EventBus.getDefault().unregister(this);

        QueryManager.getInstance(context).clearCache();

        // Saves the page cache's current state before the fragment goes away.
        homePageLoader.persistCurrent();

        //stop music service.
        try {
            if (radioBinder != null) {
                radioBinder.stopPlayer();
            }
            if (serviceConnection != null) {
                context.unbindService(serviceConnection);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        PersonalizationSettings.saveSettings(context);
        // Clears the home container views before the fragment is destroyed.
        this.homeContainer.removeAllViews();
        if (handler != null) {
            // A null token removes every message and runnable, which stops the five-second
            // auto-advance and any related-word animations still waiting.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void startLexSearch(String word, String event) {
        // An empty word shows a "no input" toast. Otherwise LEXSecondaryActivity opens with the
        // word as the "query" extra, and the top bar style is reapplied for when the user returns.
        if (!word.isEmpty()) {
            Intent intent = new Intent(context, LEXSecondaryActivity.class);
            intent.putExtra("query", word);
            startActivity(intent);
            updateTopBarStyle();
        } else {
            ToastUtil.showToast(getString(evratix.android.utility.R.string.search_no_input));
        }
    }

    public void refresh() {
        // Public entry that forces showDailyWord(true). That call rebinds the word and news
        // sections, empties homeContainer and reloads the feeds as a refresh.
        swipeRefreshLayout.setRefreshing(true);
        showDailyWord(true);
    }

    //================== daily sentence init START =========================//

    private void bindDailySentence(int index, final CachedPage page) {
        // Fills sentence card number index from page. It returns quietly if the page, its extra
        // data, the card list or the card itself is missing.
        if (page == null || page.getExtra() == null) {
            return;
        }

        // There are five cards, so index must be 0 to 4. This check also keeps the
        // dailySentenceImages[index] lookup below in range.
        if ((dailySentenceViews == null) || (dailySentenceViews.size() <= index)) {
            return;
        }

        RelativeLayout dailySentenceLayout = (RelativeLayout) this.dailySentenceViews.get(index);
        if ((dailySentenceLayout == null)) {
            return;
        }

        ImageView sentenceImage = (ImageView)dailySentenceLayout.findViewById(R.id.iv_sentence_item);
        // A page image is loaded when present. Otherwise the card uses the bundled fallback for
        // its position, center-cropped.
        if (page.getExtra().image != null) {
            Glide.with(context).load(page.getExtra().image).into(sentenceImage);
        } else {
            Glide.with(context)
                    .load(Integer.valueOf(dailySentenceImages[index]))
                    .centerCrop().into(sentenceImage);
        }
        TextView enSentence = (TextView)dailySentenceLayout.findViewById(R.id.tv_EnglishSent); //英文
        // Empty or null English and Chinese text both display as an empty string.
        enSentence.setText(TextUtils.isEmpty(page.getExtra().english) ? "" : page.getExtra().english);

        TextView chSentence = (TextView)dailySentenceLayout.findViewById(R.id.tv_ChnSent); //中文
        chSentence.setText(TextUtils.isEmpty(page.getExtra().chinese) ? "" : page.getExtra().chinese);

        dailySentenceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pages whose extra type is "adv" open a web view. Every other page opens the
                // sentence activity at the matching position.
                if ("adv".equals(page.getExtra().type)) {
                    // click ad, jump to WebView.
                    String webUrl = page.getExtra().linkUrl;
                    // A missing link, or the literal text "null", leaves the click with no effect.
                    // The title gets the same check.
                    if ((TextUtils.isEmpty(webUrl)) || ("null").equals(webUrl)) {
                        return;
                    }
                    String title = page.getExtra().linkTitle;
                    if ((TextUtils.isEmpty(title)) || ("null").equals(title)) {
                        return;
                    }
                    Intent intent = new Intent(context, GlobalWebViewActivity.class);
                    intent.putExtra(TypeDef.Tag, TypeDef.TYPE_ADV_WEB);
                    intent.putExtra("title", title);
                    intent.putExtra("url", webUrl);
                    startActivity(intent);

                    // Separate events are logged for ad clicks and sentence clicks. The shared
                    // analytics event after the branch is logged either way.
                    UmengEvents.logEvent(null, context, UmengEvents.homeAdvClick);

                } else {
                    // go to sentence activity
                    Intent intent = new Intent(context, HomeSentenceActivity.class);
                    intent.putExtra("count", SentenceBookManager.getDailyBook().getSentenceCount());

                    // The sentence activity counts only real sentences, so ad pages before this
                    // card are subtracted. For example, index 3 with ad pages at 0 and 2 gives
                    // adCount 2, and the activity gets offset 1.
                    int adCount = 0;
                    for (int advIndex = 0; advIndex < index; advIndex++) {
                        CachedPage advPage = homePageLoader.findPageBefore(advIndex);
                        if ((advPage != null) && (advPage.getExtra() != null) && "adv".equals(advPage.getExtra().type))
                            adCount++;
                    }

                    intent.putExtra("offset", index - adCount);
                    intent.putExtra("isHomepage",true);
                    startActivity(intent);

                    UmengEvents.logEvent(null, context, UmengEvents.homeSentenceClick);
                }

                Map<String, String> logInfo = new HashMap<>();
                // The date of the bound page is logged, not the current date.
                logInfo.put(Analytics.dateKey, DateUtil.formatDate(page.timestamp));
                logInfo.put(Analytics.actionKey, Analytics.clickAction);
                Analytics.trackEvent(context, Analytics.code2C, Analytics.code0G, logInfo);
            }
        });
    }

    /**
     * One fallback image per sentence card, indexed by card position. Its length must stay equal
     * to the five cards created in initDailySentencePager.
     */
    private int[] dailySentenceImages = new int[] {
            R.drawable.home_sentence_01,
            R.drawable.home_sentence_02,
            R.drawable.home_sentence_03,
            R.drawable.home_sentence_04,
            R.drawable.home_sentence_05
    };

    //================== daily sentence init END =========================//

    //================== daily word init START =========================//
    private boolean showDailyWord(boolean forceShowDailyData) {
        // Binds the current cached page to the sentence, word and news sections and decides
        // whether feeds must load. It returns false when there is no usable page or when binding
        // throws, and in both cases the spinner is turned off.
        boolean isSuccess = true;
        try {
            CachedPage currentPage = this.homePageLoader.takeCurrentPage();
            // A page without word detail cannot fill the word card, so nothing is shown and the
            // refresh spinner stops.
            if ((currentPage == null) || (currentPage.getDetail() == null)) {
                swipeRefreshLayout.setRefreshing(false);
                return false;
            }

            this.dailyWordLayout.setVisibility(View.VISIBLE);

            // Card 0 always shows the current page, whatever its date.
            bindDailySentence(0, currentPage);

            // The word card and the news row are rebuilt only when the page date differs from
            // lastDailyDate or the caller forces it. This keeps a repeated onLoaded from redrawing
            // unchanged content.
            if (!DateUtil.formatDate(currentPage.timestamp).equals(lastDailyDate) || forceShowDailyData) {
                bindDailyWord(currentPage.getDetail(), currentPage.timestamp);

                // show the latest news categories.
                this.dailyNewsLayout.setVisibility(View.VISIBLE);
                this.showNewsCategories(0);
            }
            this.lastDailyDate = DateUtil.formatDate(currentPage.timestamp);

            ((RelativeLayout) this.dailyWordLayout.findViewById(R.id.rl_switchDailyWord)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap moves to the next older page offset, wrapping from 4 back to 0.
                    // Starting at 0, taps give 1, 2, 3, 4, 0.
                    dailySentenceIndex++;
                    if (dailySentenceIndex > 4) {
                        dailySentenceIndex = 0;
                    }
                    CachedPage page = homePageLoader.findPageBefore(dailySentenceIndex);
                    // Offsets with no cached page or no word detail leave the card unchanged, but
                    // the index still advances.
                    if ((page != null) && (page.getDetail() != null)) {
                        bindDailyWord(page.getDetail(), page.timestamp);

                        UmengEvents.logEvent(null, context, UmengEvents.homeWordChange);
                    }
                }
            });

            if (forceShowDailyData) {
                // A forced show empties homeContainer before feeds are reloaded.
                this.homeContainer.removeAllViews();
            }
            // Feeds reload as a refresh when forced. They are loaded forward when no feed items
            // are held yet. Otherwise the spinner simply stops, because the feed list is already
            // filled.
            if (forceShowDailyData || (this.homePageData == null) || (this.homePageData.items.size() == 0)) {
                loadFeeds(true, forceShowDailyData);
            }
            else {
                swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception ex) {
            // Any exception during binding stops the spinner and makes the method report failure
            // instead of crashing.
            swipeRefreshLayout.setRefreshing(false);
            isSuccess = false;
            ex.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Requests the next batch of feed items. forward true asks for newer items ("down"), false
     * asks for older ones ("up"), and isRefresh discards what is held so the list is rebuilt.
     * Calls made while a request is still open are dropped.
     */
    private void loadFeeds(boolean forward, boolean isRefresh) {
        if (this.isRequesting) {
            return;
        }

        this.isLoading = true;

        // Refreshes and load-more requests log their own events. Each carries the UUIDs of the
        // items held before the request.
        if (isRefresh) {
            UmengEvents.logEvent(null, context, UmengEvents.homeFeedRefresh);

            Map<String, String> refreshParam = new HashMap<>();
            refreshParam.put(Analytics.itemIdsKey, homePageData.toUuidJson());
            refreshParam.put(Analytics.actionKey, Analytics.dSlideKey);

            Analytics.trackEvent(context, Analytics.code0E, Analytics.code2B, refreshParam);
        }
        if (!forward) {
            UmengEvents.logEvent(null, context, UmengEvents.homeFeedLoadmore);

            Map<String, String> loadmoreParam = new HashMap<>();
            loadmoreParam.put(Analytics.itemIdsKey, homePageData.toUuidJson());
            loadmoreParam.put(Analytics.actionKey, Analytics.usSlideKey);

            Analytics.trackEvent(context, Analytics.code0E, Analytics.code2B, loadmoreParam);
        }

        // The callback merges arrived items into homePageData and into the adapter, and clears the
        // loading flags and progress indicators.
        FeedFetchTask task = new FeedFetchTask(new ResultCallback() {
            @Override
            public void onResult(Object result) {

                try {
                    // isRequesting is cleared before the context check, so a result that arrives
                    // after detach still unblocks later requests.
                    isRequesting = false;
                    if (context == null) {
                        return;
                    }
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    // Restores full opacity on the bar that a pull-to-refresh dimmed, but only
                    // when the header is in its solid style.
                    if (!isTopBarTransparent) {
                        actionBarBottom.setAlpha(1);
                    }

                    // On refresh the collection is replaced again here, so the result holds
                    // exactly the newly arrived items.
                    if (isRefresh) {
                        homePageData = new FeedCollection();
                    }

                    if ((result != null) && (result instanceof FeedCollection)) {
                        FeedCollection arrivedData = (FeedCollection) result;

                        for (int i = 0; i < arrivedData.items.size(); i++) {
                            homePageData.addItem(arrivedData.items.get(Integer.valueOf(i)));
                        }

                        // The first result creates the adapter and layout manager. Auto-measure
                        // lets the list size itself to its content, and with nested scrolling
                        // disabled the outer HomepageScrollView does the scrolling.
                        if (feedAdapter == null) {
                            feedAdapter = new FeedAdapter(context, arrivedData.items, radioBinder);

                            RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(context);
                            ((LinearLayoutManager) recyclerViewLayoutManager).setAutoMeasureEnabled(true);

                            feedRecyclerView.setLayoutManager(recyclerViewLayoutManager);
                            feedRecyclerView.setAdapter(feedAdapter);
                            feedRecyclerView.setNestedScrollingEnabled(false);
                        }
                        else {
                            // Later results either replace the adapter's items on refresh or are
                            // appended for a load-more.
                            if (isRefresh) {
                                feedAdapter.setItems(arrivedData.items);
                            } else {
                                feedAdapter.addItems(arrivedData.items);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    isRequesting = false;
                }
            }
        }, context);

        // Defaults sent when nothing is held: an empty JSON array and the literal JSON null for
        // both dates.
        String itemsJson = "[]";
        String earliestDateStr = "null";
        String latestDateStr = "null";

        // A refresh resets the collection first, so a refresh request always carries "[]" and
        // "null".
        if (isRefresh) {
            this.homePageData = new FeedCollection();
        }
        if ((homePageData != null) && (homePageData.items.size() > 0)) {
            itemsJson = homePageData.toUuidJson();

            String earliestDate = homePageData.formatEarliestDate();
            if (earliestDate != null) {
                // Dates are wrapped in double quotes so they reach the task as JSON string
                // literals.
                earliestDateStr = "\"" + earliestDate + "\"";
            }
            // The latest date is needed only for newer-item requests that are not refreshes. If
            // the collection has no latest date, the current time is used in its place.
            if (!isRefresh) {
                String latestDate = homePageData.formatLatestDate();
                if (latestDate != null) {
                    latestDateStr = "\"" + latestDate + "\"";
                } else {
                    latestDateStr = "\"" + DateUtil.formatCurrentTime("yyyy-MM-dd'T'hh:mm:ss") + "\"";
                }
            }
        }
        // Arguments are device UUID, known item UUIDs, anchor date, direction and a batch size of
        // 10. A load-more with items held sends the UUID list, the quoted earliest date and
        // "\"up\"". A refresh sends "[]", "null" and "\"down\"".
        isRequesting = true;
        task.execute(AppConfig.getDeviceUuid(context).toString(), itemsJson, forward ? latestDateStr : earliestDateStr, forward ? "\"down\"" : "\"up\"", "10");
    }

    private void initDailySentencePager() {
        // Without the pager view the method stops, so dailySentenceViews stays null and
        // bindDailySentence does nothing.
        this.dailySentencePager = (ViewPager) getActivity().findViewById(R.id.home_dailysent_pager);
        if(this.dailySentencePager == null){
            return;
        }
        dailySentenceViews = new ArrayList<>();
        // Five cards, matching the five fallback images and the indicator dots iv_page_0 to
        // iv_page_4.
        for (int i = 0; i < 5; i++) {
            RelativeLayout dailySentenceItem = (RelativeLayout) View.inflate(context, R.layout.hometile_dailysentence_item, null);
            dailySentenceViews.add(dailySentenceItem);
        }

        LoopPagerAdapter viewPagerAdapter = new LoopPagerAdapter(dailySentenceViews);
        this.dailySentencePager.setAdapter(viewPagerAdapter);

        dailySentencePager.setCurrentItem(0);

        // While a finger drags the pager, pull-to-refresh and the outer scroll view are disabled
        // so a horizontal swipe is not taken as a vertical gesture. Returning false still lets the
        // pager handle the touch.
        dailySentencePager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        swipeRefreshLayout.setEnabled(false);
                        scrollView.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swipeRefreshLayout.setEnabled(true);
                        scrollView.setEnabled(true);
                        break;
                }

                return false;
            }
        });
        dailySentencePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // The looping adapter can report positions beyond the card count, so the position
                // is reduced modulo the card list size. For example, position 7 with five cards
                // selects card 2.
                int widgetIndex = i % dailySentenceViews.size();
                UmengEvents.logEvent(null, context, UmengEvents.homeSentenceScroll);

                // Each card is bound lazily when it is selected, using the page findPageBefore
                // returns for that card's index.
                CachedPage page = homePageLoader.findPageBefore(widgetIndex);
                bindDailySentence(widgetIndex, page);

                // set the indicator dots.
                for (int dotIndex = 0; dotIndex < dailySentenceViews.size(); dotIndex++) {
                    // Dot views are looked up by the resource name "iv_page_" plus the index. All
                    // dots are reset to unselected, then the one for the current card is marked
                    // selected.
                    String imageDotId = "iv_page_" + dotIndex;
                    int id = getResources().getIdentifier(imageDotId, "id", getActivity().getPackageName());
                    ImageView dotImage = (ImageView)getActivity().findViewById(id);
                    dotImage.setBackgroundResource(R.drawable.border_dot_unselect);
                }
                String imageDotId = "iv_page_" + widgetIndex;
                int id = getResources().getIdentifier(imageDotId, "id", getActivity().getPackageName());
                ((ImageView)getActivity().findViewById(id)).setBackgroundResource(R.drawable.border_dot_select);

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    //================== daily word init END =========================//


    //=================== daily news START==========================//
    private LayoutInflater layoutInflater = null;

    /**
     * Inflates the layout with homeContainer as parent only to resolve layout params. The view is
     * not attached, so the caller has to add it.
     */
    private LinearLayout createTwisterView() {
        ViewGroup container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.hometile_news_twister, homeContainer, false);

        return (LinearLayout) container;
    }

    /**
     * Same pattern as createTwisterView: inflated against homeContainer but not attached.
     */
    private LinearLayout createLatestWordsView() {
        ViewGroup container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.hometile_news_latestwords, homeContainer, false);

        return (LinearLayout) container;
    }



    /**
     * news categories.
     */
    private void showNewsCategories(int pageStartPosition) {
        // Rebuilds the news row from scratch, skipping pages that have no header item.
        this.newsCategoryLayout.removeAllViews();

        // i and pageStartPosition advance together, so a start of 0 queries page offsets 0 to 4
        // and can add at most five cards.
        for (int i = pageStartPosition; i < 5; i++, pageStartPosition++) {
            CachedPage page = this.homePageLoader.findPageBefore(pageStartPosition);
            if ((page == null) || (page.getHeader() == null)) {
                continue;
            }
            LinearLayout newsItem = this.createNewsItem(page.getHeader(), DateUtil.formatDate(page.timestamp));
            this.newsCategoryLayout.addView(newsItem);
        }
    }

    /**
     * Builds one news card with image, title, date and description, and makes a tap open the
     * article in DailyNewsBrowserActivity.
     */
    LinearLayout createNewsItem(final NewsItem news, String newsDate) {
        // create from LayoutInflater.
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the layout params below are set explicitly rather than
        // taken from the XML.
        LinearLayout newsItem = (LinearLayout) inflater.inflate(R.layout.hometile_news_dailynews, null);

        //set margins and size
        int screenWidth = (int) (windowManager.getDefaultDisplay().getWidth() * 0.9);
        // The card is 90 percent of the display width, for example 972 px on a 1080 px display. It
        // has 12 dp of top and right margin.
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.setMargins(0, DensityUtil.dpToPx(12, context), DensityUtil.dpToPx(12, context), 0);

        newsItem.setLayoutParams(lps);

        ImageView newsImage = (ImageView)newsItem.findViewById(R.id.iv_newsImage);
        TextView newsTitle = (TextView)newsItem.findViewById(R.id.tv_newsTitle);
        TextView newsDescription = (TextView)newsItem.findViewById(R.id.tv_description);

        TextView newsDateControl = (TextView)newsItem.findViewById(R.id.tv_news_date);
        // Title and description are each limited to two lines.
        newsTitle.setMaxLines(2);
        newsDescription.setMaxLines(2);

        // The image is sized to the card width by 196 dp, center-cropped and then rounded by a 6
        // radius transform.
        Glide.with(context).load(news.imageUrl)
                .override(screenWidth, DensityUtil.dpToPx(196, context))
                .bitmapTransform( new BitmapTransformation[] {
                        new CenterCrop(context), new RoundedCornerTransform(context, 6)
                }).into(newsImage);

        newsTitle.setText(news.title);
        newsDateControl.setText(newsDate);
        newsDescription.setText(news.content);

        LinearLayout dailyNewsClick = (LinearLayout) newsItem.findViewById(R.id.ll_dailynewsclick);
        // The tap passes the article link as "URL" and its title, then logs the link for
        // analytics.
        dailyNewsClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DailyNewsBrowserActivity.class);
                intent.putExtra("URL", news.linkUrl);
                intent.putExtra("title", news.title);

                UmengEvents.logEvent(null, context, UmengEvents.dailyNews);

                startActivity(intent);

                Map<String, String> logInfo = new HashMap<>();
                logInfo.put(Analytics.urlKey, news.linkUrl);
                logInfo.put(Analytics.actionKey, Analytics.clickAction);
                Analytics.trackEvent(context, Analytics.code3C, Analytics.code0G, logInfo);
            }
        });

        return newsItem;
    }

    //=================== daily news END==========================//

    //===================== daily word title START ================ //

    void bindDailyWord(final DailyWordItem dailyWord, long formateDate) {
        // Binds one daily word to the word card: date, headword, US and UK phonetics, definition,
        // image, click handlers, favourite state and the related-word strip. The switch-word
        // button calls it again with older pages, and every binding replaces the previous
        // listeners.
        TextView dailyWordDate = (TextView)dailyWordLayout.findViewById(R.id.tv_DailyWord_Date);
        dailyWordDate.setText(DateUtil.formatDate(formateDate));

        ImageView wordImage = (ImageView)dailyWordLayout.findViewById(R.id.iv_wordimage);
        TextView headword = (TextView)dailyWordLayout.findViewById(R.id.tv_headword);
        TextView definition = (TextView)dailyWordLayout.findViewById(R.id.tv_definition);
        TextView usPron = (TextView)dailyWordLayout.findViewById(R.id.tv_pron);
        TextView ukPron = (TextView)dailyWordLayout.findViewById(R.id.tv_pron_uk);

        LinearLayout usPronLayout = (LinearLayout)dailyWordLayout.findViewById(R.id.ll_pron_us);
        LinearLayout ukPronLayout = (LinearLayout)dailyWordLayout.findViewById(R.id.ll_pron_uk);

        // Both phonetic labels use the shared typeface from FontManager.
        usPron.setTypeface(FontManager.getInstance().getTypeface());

        headword.setText(dailyWord.word);
        usPron.setText("US: [" + dailyWord.usPhonetic + "]");
        ukPron.setTypeface(FontManager.getInstance().getTypeface());
        ukPron.setText("UK: [" + dailyWord.ukPhonetic + "]");

        definition.setText(dailyWord.definition);

        // The word image is loaded only when its URL is neither null nor empty. Otherwise the view
        // keeps whatever it showed before.
        if (!((dailyWord.imageUrl == null) || (dailyWord.imageUrl.isEmpty()))) {
            Glide.with(context)
                    .load(dailyWord.imageUrl).fitCenter()
                    .into(wordImage);
        }

        // bind the dailyword Image click event
        wordImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image opens the full lookup for the word.
                startLexSearch(dailyWord.word, UmengEvents.dailyWordEvent);
                UmengEvents.logEvent(null, context, UmengEvents.dailyWord);
            }
        });

        // The audio key is the hash of the lower-cased word, so "Apple" and "apple" play the same
        // clip.
        String headwordMD5 = HashUtils.md5UnicodeHash(dailyWord.word.toLowerCase());

        usPronLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is true here and false in the UK handler. That flag is the
                // only difference between the two calls.
                AudioPlayer.getInstance(context).playAudio(headwordMD5, true, true);

                UmengEvents.logEvent(null, context, UmengEvents.usVoice);
            }
        });

        ukPronLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayer.getInstance(context).playAudio(headwordMD5, false, true);

                UmengEvents.logEvent(null, context, UmengEvents.ukVoice);
            }
        });

        // The favourite icon is looked up again on every bind so that the shared field matches
        // this card.
        this.favoriteImage = (ImageView) dailyWordLayout.findViewById(R.id.iv_headword);

        // bind dailyword title click
        headword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLexSearch(dailyWord.word , UmengEvents.dailyWordEvent);

                UmengEvents.logEvent(HomepageActivity.class.getName(), context, UmengEvents.dailyWord);
                // When auto-collect is on, opening the lookup from the headword marks the icon as
                // collected straight away.
                if (PersonalizationSettings.autoCollectQuery) {
                    favoriteImage.setImageResource(R.drawable.favorite_click);
                }

                Analytics.trackEvent(context, Analytics.code4B, Analytics.code0F, null);
            }
        });

        // Failures while setting up WordListManager are only printed, so the related-word section
        // below is still built.
        try {
            final WordListManager wordListManager = new WordListManager(context, new CollectCallback() {
                @Override
                public void onCollect(boolean isFavorite) {
                    favoriteImage.setImageResource(isFavorite ? R.drawable.favorite_click : R.drawable.favorite_normal);
                }
            });
            // The current collect state is fetched once, and the callback sets the icon when it
            // arrives. Taps on the icon collect the word with both phonetics.
            wordListManager.refreshCollectState(dailyWord.word);
            favoriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wordListManager.collectWithUsUkPhonetics(v, dailyWord.word, dailyWord.ukPhonetic, dailyWord.usPhonetic);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        final LinearLayout embeddingList = (LinearLayout) ViewUtils.findChildView(dailyWordLayout, R.id.ll_word_em_list);
        final LinearLayout embeddingContainer = (LinearLayout) ViewUtils.findChildView(dailyWordLayout, R.id.ll_word_em_container);
        final HTextView embeddingText = (HTextView) ViewUtils.findChildView(dailyWordLayout, R.id.htv_wordembedding);
        // Clears any text left from an earlier binding before new results arrive.
        embeddingText.setText("");

        // Reloads settings so the first-time flag read below is current.
        PersonalizationSettings.loadSettings(context);
        // The first time, the list container is hidden and the text view plays an intro animation.
        // Every later binding shows the plain clickable list in the else branch.
        if (!PersonalizationSettings.wordEmbeddingHomeShown) {
            embeddingContainer.setVisibility(View.GONE);
            DictionaryApi.getInstance().searchWord(dailyWord.word)
                    .subscribe(new io.reactivex.functions.Consumer<String>() {
                        @Override
                        public void accept(@NonNull String html) throws Exception {
                            // Parsed neighbours go into the static HttpUtil.results, which
                            // openWordEmbedding also overwrites, so the latest search wins.
                            HttpUtil.results = WordNeighboursParser.parseWordNeighbours(html);

                            // The animations are staggered on the handler: intro text at 1 s, the
                            // headword at 2 s, and the neighbour words at 2.5 s.
                            HomepageFragment.this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    embeddingText.setAnimateType(com.hanks.htextview.HTextViewType.EVAPORATE);
                                    embeddingText.animateText("HI! 联想词模式来袭");
                                }
                            }, 1000);
                            HomepageFragment.this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    embeddingText.setAnimateType(com.hanks.htextview.HTextViewType.EVAPORATE);
                                    embeddingText.animateText(dailyWord.word);
                                }
                            }, 2000);

                            HomepageFragment.this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    embeddingText.setAnimateType(com.hanks.htextview.HTextViewType.FALL);
                                    // Neighbours are added while their running width stays under
                                    // the view width minus 72. Each word adds its measured width
                                    // plus 18. With 500 available and words of 100, 150 and 200,
                                    // totals of 118, 286 and 504 keep the first two only.
                                    int textWidth = embeddingText.getMeasuredWidth() - 72;
                                    String textSet = "";
                                    int count = 0;
                                    int currentWidth = 0;
                                    for (String neighbourWord : HttpUtil.results) {
                                        // At most five neighbours are considered.
                                        if (++count > 5) break;

                                        currentWidth += embeddingText.getPaint().measureText(neighbourWord) + 18;

                                        // A width of 0 means the view was not measured yet, so
                                        // every word is kept. Because currentWidth keeps growing,
                                        // words after the first one that does not fit are skipped
                                        // too.
                                        if ((textWidth == 0) || (currentWidth < textWidth)) {
                                            textSet += "  " + neighbourWord;
                                        }
                                    }
                                    embeddingText.animateText(textSet);
                                    embeddingText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            openWordEmbedding(dailyWord.word, dailyWord.word);
                                        }
                                    });
                                }
                            }, 2500);

                            // The flag is saved right away, so the next binding takes the list
                            // branch.
                            PersonalizationSettings.wordEmbeddingHomeShown = true;
                            PersonalizationSettings.saveSettings(context);
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            // A failed neighbour search shows the no-result tip toast.
                            ToastUtil.showToast(getResources().getString(R.string.wordembedding_homepage_noresult_tip));
                        }
                    });
        }
        else {
            // The list layout is shown and the animated text hidden, and old word views are
            // removed before results arrive.
            embeddingContainer.setVisibility(View.VISIBLE);
            embeddingText.setVisibility(View.GONE);
            embeddingList.removeAllViews();

            DictionaryApi.getInstance().searchWord(dailyWord.word)
                    .subscribe(new io.reactivex.functions.Consumer<String>() {
                        @Override
                        public void accept(@NonNull String html) throws Exception {

                            HttpUtil.results = WordNeighboursParser.parseWordNeighbours(html);

                            // The handler was created on the main thread, so posting here moves
                            // the view work onto it. Measuring then also happens after the layout
                            // pass that follows the container becoming visible.
                            HomepageFragment.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // measuredWidth 0 means the list has not been laid out yet,
                                    // and then all candidates are added.
                                    int measuredWidth = embeddingList.getMeasuredWidth();
                                    embeddingList.removeAllViews();

                                    ImageView moreInfo = (ImageView) ViewUtils.findChildView(dailyWordLayout, R.id.iv_word_em_detail);
                                    moreInfo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            openWordEmbedding(dailyWord.word, dailyWord.word);
                                        }
                                    });

                                    // At most four neighbour words are shown. Each adds its text
                                    // width plus 12 to the running total, so the words fill the
                                    // row until it is full.
                                    int count = 0;
                                    int currentWidth = 0;
                                    for (String neighbourWord : HttpUtil.results) {
                                        if (++count > 4) break;

                                        TextView topWordView = createTextView(
                                                context.getResources().getColor(evratix.android.utility.R.color.home_news_recycleview_description),
                                                context.getResources().getDimension(evratix.android.utility.R.dimen.txt_L2_chinese),
                                                dailyWord.word, neighbourWord);

                                        currentWidth += topWordView.getPaint().measureText(neighbourWord) + 12;
                                        if ((measuredWidth == 0) || (currentWidth < measuredWidth)) {
                                            embeddingList.addView(topWordView);
                                        }
                                    }
                                }
                            });
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            ToastUtil.showToast(getResources().getString(R.string.wordembedding_homepage_noresult_tip));
                        }
                    });
        }
    }

    //===================== daily word title END ================ //

    private TextView createTextView(int color, float size, final String word, final String text) {
        // Builds one related-word label whose size is given in raw pixels from a dimension
        // resource. A weight of 1 spreads the labels across the row.
        TextView wordView = new TextView(context);
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lps.setMargins(0, 0, 12, 0);
        lps.weight = 1.0f;
        lps.gravity = Gravity.CENTER_VERTICAL;
        wordView.setLayoutParams(lps);
        wordView.setTextColor(color);
        wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        wordView.setText(text);
        wordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a label searches the given word again and opens the word-embedding
                // screen titled with the label's text.
                openWordEmbedding(word, text);
            }
        });
        return wordView;
    }

    private void openWordEmbedding(final String word, final String title) {
        // An empty word or title does nothing, because both are needed for the search and the
        // screen title.
        if (TextUtils.isEmpty(word) || TextUtils.isEmpty(title)) {
            return;
        }
        DictionaryApi.getInstance().searchWord(word).subscribe(new io.reactivex.functions.Consumer<String>() {
            @Override
            public void accept(@NonNull String html) throws Exception {
                // Results and title go through the static fields HttpUtil.results and
                // WordEmbeddingActivity.defaultTitle, not intent extras, so they must be set
                // before the activity starts.
                HttpUtil.results = WordNeighboursParser.parseWordNeighbours(html);
                Intent intent = new Intent(context, WordEmbeddingActivity.class);
                WordEmbeddingActivity.defaultTitle = title;
                context.startActivity(intent);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                ToastUtil.showToast(getResources().getString(R.string.wordembedding_homepage_noresult_tip));
            }
        });
    }

    private void showNoMoreContent() {
        // The message shows at most once per toastInterval. With 60 000 ms, a second call 30 s
        // after the first stays silent.
        if (DateUtil.getCalendarTimeMillis() - lastToastTime > toastInterval) {
            ToastUtil.showToast("\u6ca1\u6709\u66f4\u591a\u7684\u5185\u5bb9\u4e86.");
            lastToastTime = DateUtil.getCalendarTimeMillis();
        }
    }

    private void initListeners() {
        // Pairs with the unregister call in onDestroy, and enables onCollectionChange.
        EventBus.getDefault().register(this);
        this.searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the search box opens the search fragment with its current text, without
                // searching straight away.
                search(((EditText) v).getText().toString(), false);

                Map<String, String> refreshParam = new HashMap<>();
                refreshParam.put(Analytics.actionKey, Analytics.clickAction);
                Analytics.trackEvent(context, Analytics.code4B, Analytics.code0G, refreshParam);
            }
        });
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the header opens the search fragment with an empty query.
                search("", false);

                Map<String, String> refreshParam = new HashMap<>();
                refreshParam.put(Analytics.actionKey, Analytics.clickAction);

                Analytics.trackEvent(context, Analytics.code4B, Analytics.code0G, refreshParam);
            }
        });

        this.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // search clears the box with setText(""), which runs this watcher again with empty
                // text. This early return stops that second pass, so pasted or typed text starts
                // one search only.
                if (s.toString().isEmpty()) {
                    return;
                }
                search(s.toString(),false);

                Map<String, String> param = new HashMap<>();
                param.put(Analytics.actionKey, Analytics.pasteAction);

                Analytics.trackEvent(context, Analytics.code4B, Analytics.code29, param);
            }
        });

        this.imageTranslateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera button goes through the runtime permission flow before openCamera
                // runs.
                checkCameraPermission();

                // Camera Click.
                UmengEvents.logEvent(null, context, UmengEvents.homeCameraClick);
            }
        });
        this.homePageLoader.listener = new PageCache.PageCacheListener() {
            @Override
            public void onRefreshed(boolean forceShowData) {
                // Both callbacks feed showDailyWord, onRefreshed passing on the refresh's force
                // flag and onLoaded never forcing. onError only stops the spinner and toasts when
                // there is error text.
                showDailyWord(forceShowData);
            }

            @Override
            public void onError(String errorText) {
                swipeRefreshLayout.setRefreshing(false);
                if ((errorText == null) || (errorText.isEmpty())) {
                    return;
                }
                ToastUtil.showToast("数据加载失败，请稍后重试");
            }

            @Override
            public void onLoaded() {
                showDailyWord(false);
            }
        };
        // Runs before the scroll listener is attached, since that listener reads
        // dailySentencePager's height.
        this.initDailySentencePager();

        // scroll listener
        scrollView.scrollListener = new HomepageScrollView.ScrollListener() {

            @Override
            public void onScrolled(int left, int top, int oldLeft, int oldTop) {
                // Each scroll first sets the bar opacity, 0.7 while transparent and fully opaque
                // otherwise.
                if (isTopBarTransparent) {
                    actionBarBottom.setAlpha(0.7f);
                } else {
                    actionBarBottom.setAlpha(1.0f);
                }

                // Once the scroll passes the pager's height the header turns solid, and above it
                // the header turns transparent again. The early returns make the style change
                // happen only on the crossing itself.
                if (top > dailySentencePager.getHeight()) {
                    if (!isTopBarTransparent) {
                        return;
                    }
                    isTopBarTransparent = false;

                    headerLayout.setBackgroundColor(getResources().getColor(evratix.android.utility.R.color.layout_background));
                    ((HomepageActivity)getActivity()).setStatusColor(getResources().getColor(evratix.android.utility.R.color.layout_background));
                    actionBarBottom.setBackgroundResource(R.drawable.border_topbar_white);

                } else {
                    if (isTopBarTransparent) {
                        return;
                    }
                    isTopBarTransparent = true;

                    headerLayout.setBackgroundColor(getResources().getColor(evratix.android.utility.R.color.transparent));

                    // The status area follows the transparent header only on API levels above
                    // KitKat.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        ((HomepageActivity)getActivity()).setStatus(headerLayout);
                    }

                    actionBarBottom.setBackgroundResource(R.drawable.border_topbar_white_null);
                }
            }

            @Override
            public void onScrollStart() {
                // Any new scroll gesture restores full bar opacity.
                actionBarBottom.setAlpha(1.0f);
            }

            @Override
            public void onLoadMore() {
                // More feeds load only when neither flag is set. isLoading is set either way, so
                // repeated callbacks at the bottom do nothing until the result clears it.
                if (!isLoading && !isRequesting) {
                    loadFeeds(false, false);

                    progressBar.setVisibility(View.VISIBLE);
                }

                isLoading = true;
            }

            @Override
            public void onScrollEnd() {

            }
        };
        // The handler holds the host activity weakly. The first auto-advance message fires after
        // 5000 ms and reschedules itself in handleMessage.
        this.handler = new HomepageHandler((HomepageActivity) this.context);
        this.handler.sendEmptyMessageDelayed(0, 5000);
    }

    private void initViews() {
        // Every view is found through the host activity, so these ids must exist in the activity's
        // view tree once the fragment view is attached.
        headerLayout = (LinearLayout) this.getActivity().findViewById(R.id.ll_home_header);
        homeContainer = (LinearLayout) this.getActivity().findViewById(R.id.ll_homepage);
        feedRecyclerView = (RecyclerView) ViewUtils.findActivityView(getActivity(), R.id.rv_home_feeds);
        newsCategoryLayout = (LinearLayout) this.getActivity().findViewById(R.id.ll_news_category);
        dailyNewsLayout = (LinearLayout) this.getActivity().findViewById(R.id.ll_dailyNews);
        scrollView = (HomepageScrollView) this.getActivity().findViewById(R.id.sv_homepage);
        dailyWordLayout = (LinearLayout) scrollView.findViewById(R.id.rl_dailyWord);
        searchEditText = (EditText) this.getActivity().findViewById(R.id.et_search);
        actionBarBottom = (LinearLayout)this.getActivity().findViewById(R.id.actionbar_homepage_bottom);
        imageTranslateView = (ImageView) this.getActivity().findViewById(R.id.iv_imageTranslate);
        imageTranslateLayout = (RelativeLayout) this.getActivity().findViewById(R.id.rl_imageTranslate);

        progressBar = (ProgressBar) this.getActivity().findViewById(R.id.pb_pullUp);

        swipeRefreshLayout = (SwipeRefreshLayout) this.getActivity().findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The refresh starts after a 100 ms delay. With no network it stops the spinner
                // and shows a long toast instead of refreshing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtil.getNetworkType(context) == NetworkUtil.NETWORK_NONE) {
                            swipeRefreshLayout.setRefreshing(false);
                            ToastUtil.showLongToast(context.getResources().getString(evratix.android.utility.R.string.NoNetworkError));
                            return;
                        }

                        // Unlike onResume, a pull passes true as the last argument. The bar is
                        // dimmed until a feed result restores it.
                        homePageLoader.refreshAll(context, true, true);
                        actionBarBottom.setAlpha(0.4f);
                    }
                }, 100);
            }
        });
        ((HomepageActivity)this.getActivity()).setStatus(this.headerLayout);
    }

    private void initDataManagers() {
        // Sets the application context on AppContextHolder and takes the shared PageCache.
        AppContextHolder.setContext(BingDictionaryApplication.getInstance());
        this.homePageLoader = PageCache.getInstance();
    }

    //================ implement life cycle END =============================//

    public void updateTopBarStyle() {
        // Reapplies the header and bar look that matches isTopBarTransparent, for example after
        // returning from another screen.
        if (isTopBarTransparent) {
            headerLayout.setBackgroundColor(getResources().getColor(evratix.android.utility.R.color.transparent));
            actionBarBottom.setBackgroundResource(R.drawable.border_topbar_white_null);
        } else {
            headerLayout.setBackgroundColor(getResources().getColor(evratix.android.utility.R.color.layout_background));
            actionBarBottom.setBackgroundResource(R.drawable.border_topbar_white);
            actionBarBottom.setAlpha(1.0f);
        }
    }

    /**
     * Keeps the player binder once the radio service connects. Disconnects leave it unchanged.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            radioBinder = (Radioservice.PlayerBinder) service;
        }
    };
    /**
     * Checking copy content.
     */
    public void checkClipboard() {
        // Offers the copied text as a query popup. It returns early when monitoring is off, the
        // text is empty, the text is Chinese, or it equals the last seen clipboard text ignoring
        // case.
        if (!PersonalizationSettings.monitorClipboard) {
            return;
        }

        String text = ClipboardUtils.getClipboardText(context).trim();

        if (text.isEmpty() || TextUtil.isChineseText(text)
                || PersonalizationSettings.clipboardData.equalsIgnoreCase(text)) {
            return;
        }
        // The text is recorded before the shouldIgnore check, so ignored text is not examined
        // again on the next visit.
        PersonalizationSettings.clipboardData = text;

        if (ClipboardUtils.shouldIgnore(text)) {
            return;
        }

        final HomeClipPopupView clipPopupView = new HomeClipPopupView(context, text, new WordCallback() {
            @Override
            public void onQueryWord(String word) {
                // A word from the popup opens the search fragment with a direct lookup. A sentence
                // goes to the host activity's searchWord.
                clipPopup.dismiss();

                search(word, true);

                Map<String, String> param = new HashMap<>();
                param.put(Analytics.queryKey, word);
                Analytics.trackEvent(context, Analytics.code4B, Analytics.code28, param);
            }

            @Override
            public void onQuerySentence(String word) {
                clipPopup.dismiss();
                ((HomepageActivity) getActivity()).searchWord(word);

                Map<String, String> param = new HashMap<>();
                param.put(Analytics.queryKey, word);

                Analytics.trackEvent(context, Analytics.code4B, Analytics.code0A, param);
            }
        });
        // The popup is shown in a runnable posted to the bar, so the bar has a laid-out width for
        // centering.
        actionBarBottom.post(new Runnable() {
            @Override
            public void run() {
                clipPopup.setContentView(clipPopupView);
                clipPopup.measureContentView();

                int viewWidth = clipPopup.getPopContentWidth();
                // The popup is centered over the bar: width 1080 and popup 400 gives x 340. A
                // popup wider than the bar would give a negative x, which is clamped to 0. It sits
                // 16 dp down.
                int xPosition = (actionBarBottom.getWidth() - viewWidth) / 2;
                if (xPosition <= 0) {
                    xPosition = 0;
                }
                clipPopup.show(actionBarBottom, null, xPosition, DensityUtil.dpToPx(16, context));
            }
        });
    }

    /**
     * ====================for search====================
     */
    private void search(String word, boolean isSearchDict) {

        // Clearing the box makes the text watcher fire with empty text, which it ignores.
        searchEditText.setText("");

        FragmentManager fm = getFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();

        // Reuses the fragment tagged "search" if there is one, and writes the query and the
        // direct-search flag into its arguments.
        Fragment fragment = getFragmentManager().findFragmentByTag("search");

        if (fragment == null) {
            fragment = new SearchFragment();
        }
        Bundle data = fragment.getArguments();
        if (data == null) {
            data = new Bundle();
            data.putString("query", word); // key , value
            data.putBoolean("searchDirectly", isSearchDict);
            fragment.setArguments(data);
        } else {
            data.putString("query", word); // key , value
            data.putBoolean("searchDirectly", isSearchDict);
        }
        // A search fragment not yet added is added with the new arguments. An added one is popped
        // off the back stack and replaced by a fresh SearchFragment that carries the new query.
        if (!fragment.isAdded()) { // 如果未被添加，先添加
            trans.add(R.id.fl_change, fragment, "search");
        } else {
            fm.popBackStack();
            fragment = new SearchFragment();
            data = fragment.getArguments();
            if (data == null) {
                data = new Bundle();
                data.putString("query", word); // key , value
                data.putBoolean("searchDirectly", isSearchDict);
                fragment.setArguments(data);
            } else {
                data.putString("query", word); // key , value
                data.putBoolean("searchDirectly", isSearchDict);
            }

            trans.add(R.id.fl_change, fragment, "search");
        }

        // The home fragment is hidden, not removed, and the transaction goes on the back stack so
        // Back returns to it.
        trans.addToBackStack(null);
        trans.hide(this);
        trans.commit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only inflates the layout. All view lookups happen later in initViews through the host
        // activity.
        return inflater.inflate(R.layout.fragment_homepage, container,
                false);
    }

    @Override
    protected void onFirstVisible() {}

    /**
     * Delivered on the main thread by EventBus. It keeps the favourite icon in step when
     * collection changes elsewhere, and does nothing before bindDailyWord has set the icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectionChange(Flag event){
        if ((event != null) && (this.favoriteImage != null)) {
            boolean isCollect = event.getValue();

            this.favoriteImage.setImageResource(isCollect ? R.drawable.favorite_click : R.drawable.favorite_normal);
        }
    }

    //===================== camera API START===========================//
    @TargetApi(Build.VERSION_CODES.M)
    private void checkCameraPermission() {
        // Delegates the camera permission check and request to CameraPermissionHelper.
        CameraPermissionHelper.requestCameraPermission(this);
    }

    @NeedsPermission("android.permission.CAMERA")
    void openCamera() {
        // Runs only once the camera permission is granted, and starts the OCR translation
        // activity.
        Intent intent = new Intent(context, XIOCRActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission result to CameraPermissionHelper, which decides among opening the
        // camera, the denied toast and the settings dialog.
        CameraPermissionHelper.onCameraPermissionResult(this, requestCode, grantResults);
    }

    @OnShowRationale("android.permission.CAMERA")
    void showCameraRationale(final PermissionRequest request) {
        // Rationale dialog whose confirm button calls request.proceed() to continue with the
        // system permission prompt.
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage("申请相机权限")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                }).show();
    }

    @OnPermissionDenied("android.permission.CAMERA")
    void onCameraPermissionDenied() {
        // A plain denial only shows a toast. Tapping the camera button again asks again.
        ToastUtil.showToast("权限被拒绝");
    }

    @OnNeverAskAgain("android.permission.CAMERA")
    void onCameraNeverAskAgain() {
        // After a permanent denial the user is offered the app settings screen.
        showSettingsDialog();
    }

    private void showSettingsDialog() {
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage("为确保词典正常运行,请前往app设置界面打开相机权限")
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void openAppSettings() {
        // Opens the permission settings page through PermissionHelper for the host activity.
        PermissionHelper.openMiuiPermissionSettings((Context) this.getActivity());
    }

    //===================== camera API END===========================//

    class HomepageHandler extends Handler{
        /**
         * The weak reference lets the host activity be collected. Once it is gone, handleMessage
         * ignores messages and the auto-advance loop stops.
         */
        WeakReference<HomepageActivity> activityRef;

        public HomepageHandler(HomepageActivity activity){
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if( activityRef.get() == null){
                return;
            }
            if( msg.what == 0){
                // Advances to the next pager position. The looping adapter lets the index keep
                // growing, and the page-change listener maps it back to a card and rebinds it. The
                // next tick is scheduled 5000 ms later.
                int index = dailySentencePager.getCurrentItem() + 1;
                dailySentencePager.setCurrentItem(index);
                handler.sendEmptyMessageDelayed(0,5000);
            }
        }
    }

}

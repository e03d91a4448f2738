/*
 * Hosts the five-tab home screen. The tab bar swaps five fragments in fl_change: dictionary home,
 * translate, a blank center slot, learning and profile. A search fragment tagged "search" is
 * pushed over the current tab by the center circle button, then popped, hidden or re-shown as tabs
 * change, the activity resumes or back is pressed. onCreate builds the tabs, starts background
 * services on a worker thread and binds the radio service, which onDestroy stops and unbinds.
 * Quick-search extras from a launching or new intent are stored and run on the translate tab at
 * the next onResume.
 */
package evratix.android.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import evratix.android.dictionary.TabEntity;
import evratix.android.fragment.HomepageFragment;
import evratix.android.fragment.LearningFragment;
import evratix.android.fragment.SearchFragment;
import evratix.android.fragment.SettingFragment;
import evratix.android.fragment.TranslateFragment;
import evratix.android.module.personalization.FoldSettings;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.module.personalization.update.AppUpdater;
import evratix.android.module.radio.service.Radioservice;
import evratix.android.module.dialog.msa.MsaPrompt;
import evratix.android.mvp.other.AdvUpdateEntity;
import evratix.android.query.QueryManager;
import evratix.android.utility.AppConfig;
import evratix.android.utility.Analytics;
import evratix.android.utility.AppInitializer;
import evratix.android.utility.DateUtil;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.StatusBarUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.widget.NotebookManager;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements View.OnClickListener for the review dialog's buttons and AppUpdater.UpdateCondition
 * so an AppUpdater can ask this activity whether to show its dialog.
 */
public class HomepageActivity extends BaseActivity implements View.OnClickListener, AppUpdater.UpdateCondition {
    private ImageButton homeCircleButton;
    private CommonTabLayout tabLayout;
    private String[] tabTitles;
    /**
     * Both icon arrays run parallel to tabTitles by index, five entries each. Index 2 is the blank
     * center slot with an empty title and a bare Fragment. The loop in onCreate reads index i from
     * all three arrays, so they must keep the same length.
     */
    private int[] unselectedIcons = {R.drawable.home_dict_unselect, R.drawable.home_trans_unselect, R.drawable.home_trans_unselect, R.drawable.home_learn_unselect, R.drawable.profile};
    private int[] selectedIcons = {R.drawable.home_dict_select, R.drawable.home_trans_select, R.drawable.home_trans_select, R.drawable.home_learn_select, R.drawable.profile_chosen};
    /**
     * Indexed like the tabs: 0 HomepageFragment, 1 TranslateFragment, 2 a plain Fragment, 3
     * LearningFragment, 4 SettingFragment. The casts in searchWord, onTabReselect and
     * dispatchKeyEvent depend on entries 0 and 1 keeping these types.
     */
    private ArrayList<Fragment> fragments = new ArrayList();
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList();
    /**
     * elapsedRealtime of the last tab-0 reselect that led to a refresh; later reselects within
     * 1000 ms of it are ignored.
     */
    private long lastTabReselectTime;
    private ImageButton tabButton = null;
    private PopupWindow popupWindow = null;
    private long unusedTimestamp = 0;
    private long checkIntervalMillis = 60000;
    private PreferenceStore preferences;

    /**
     * Filled asynchronously when the radio service connects, so it is null until then; onDestroy
     * uses it to stop playback.
     */
    private Radioservice.PlayerBinder radioBinder;
    /**
     * Tracks the connection state; onDestroy stops the service only while this is still true.
     */
    private boolean serviceBound = false;
    private ServiceConnection radioConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            radioBinder = (Radioservice.PlayerBinder) service;
            serviceBound = true;
        }
    };
    /**
     * Wall-clock time of the first back press of an exit sequence; 0 means no press is pending.
     */
    private long lastBackPressTime;

    /**
     * A quick-search request captured by readQuickSearchExtras; it is consumed once in onResume
     * and then the flag is cleared.
     */
    private boolean hasPendingQuickSearch = false;
    private String pendingQuery = "";
    private String pendingSourceLang = "";
    private String pendingTargetLang = "";
    private AlertDialog dialog;

    public HomepageActivity() {
    }


    /**
     * Removes the support library's saved fragment state. A recreated activity then does not
     * restore old fragment instances alongside the new ones that onCreate builds and hands to the
     * tab layout.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
    }

    // 主程序开始
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        if (BingDictionaryApplication.immersiveStatusBar) {
            StatusBarUtil.setStatusBarStyle(this.getWindow(), false);
        }
        preferences = PreferenceStore.getInstance(this);
        homeCircleButton = (ImageButton) findViewById(R.id.tab_home_circle);
        int tabIndex = 0;
        TranslateFragment translateFragment = null;
        // The "index" extra picks the start tab, and getInt gives 0 when it is absent. Only tab 1
        // passes the "query" extra to the translate fragment; every other case gets an empty
        // query.
        Bundle info = getIntent().getExtras();
        if (info != null) {
            tabIndex = info.getInt("index");
            if (tabIndex == 1) {
                String queryInfo = info.getString("query");
                translateFragment = TranslateFragment.newInstance(queryInfo);
            }
        }
        if (translateFragment == null)
            translateFragment = TranslateFragment.newInstance("");
        // Background services are started off the main thread so onCreate does not wait for them.
        Thread initApp = new Thread() {
            @Override
            public void run() {
                AppInitializer.startBackgroundServices(HomepageActivity.this);
            }
        };
        initApp.start();
        bindRadioService();
        // The third title is empty; it labels the placeholder slot whose fragment is a bare
        // Fragment.
        tabTitles = new String[]{getString(R.string.home_tab_dict), getString(R.string.home_tab_Translate), "",
                getString(R.string.home_tab_learning), getString(R.string.home_tab_me)};
        tabLayout = (CommonTabLayout) findViewById(R.id.tab_Home);
        for (int i = 0; i < this.tabTitles.length; ++i) {
            TabEntity item = new TabEntity(this.tabTitles[i], this.selectedIcons[i], this.unselectedIcons[i]);
            tabEntities.add(item);
        }
        getMainLooper();
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        fragments.add(HomepageFragment.newInstance());
        fragments.add(translateFragment);
        fragments.add(new Fragment());
        fragments.add(LearningFragment.newInstance());
        fragments.add(SettingFragment.newInstance());
        // setTabData attaches the fragment list to fl_change, so both lists must be complete and
        // in matching order before this call.
        tabLayout.setTabData(this.tabEntities, this, R.id.fl_change, this.fragments);
        tabLayout.setCurrentTab(tabIndex);
        // If a fragment is found under the "search" tag, one back-stack entry is popped and the
        // start tab is set current again.
        popSearchFragment(tabIndex);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int i) {
                popSearchFragment(i);
                UmengEvents.logEvent(String.valueOf(i), HomepageActivity.this,
                        UmengEvents.homeTabClick);
                Map<String, String> attributes = new HashMap<>();
                attributes.put(Analytics.indexKey, String.valueOf(i));
                Analytics.trackEvent(HomepageActivity.this, Analytics.code20B, Analytics.code0C, attributes);
                if (BingDictionaryApplication.immersiveStatusBar) {
                    if (i == 0) {
                        StatusBarUtil.setStatusBarStyle(HomepageActivity.this.getWindow(), false);
                    }
                }
            }

            @Override
            public void onTabReselect(int i) {
                FragmentManager fm = fragments.get(i)
                        .getFragmentManager();
                SearchFragment sf = (SearchFragment) fm.findFragmentByTag("search");
                if (sf != null && sf != null) {
                    fm.popBackStack();
                    tabLayout.setCurrentTab(i);
                }
                if (tabLayout.getCurrentTab() == 0) {
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastTabReselectTime < 1000)
                        return;
                    lastTabReselectTime = now;
                    ((HomepageFragment) fragments.get(0)).refresh();
                }
                Map<String, String> attributes = new HashMap<>();
                attributes.put(Analytics.indexKey, String.valueOf(i));
                Analytics.trackEvent(HomepageActivity.this, Analytics.code20B, Analytics.code0D, attributes);
            }
        });
        homeCircleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The center button opens the search overlay with an empty query and
                // searchDirectly false.
                showSearchFragment("", false);
                UmengEvents.logEvent(null, HomepageActivity.this,
                        UmengEvents.mainQuickSearchButton);
            }
        });
        PersonalizationSettings.startupTimes++;
        LocaleHelper.applyLocale(this);
        // The update check, ad check, quick-search extras of the launch intent and the MSA prompt
        // run last, once preferences and tabs exist. A stored quick search itself runs only in
        // onResume.
        checkPromptDue();
        AdvUpdateEntity.checkAdv();
        readQuickSearchExtras(getIntent());
        MsaPrompt.show(this);
    }

    /**
     * Adds a transparent status-bar top margin to the given view; setStatusColor below passes 0 as
     * the alpha argument.
     */
    public void setStatus(View v) {
        StatusBarUtil.addStatusBarMarginTopTransparent(HomepageActivity.this, v);
    }

    public void setStatusColor(int color) {
        StatusBarUtil.setStatusBarColorWithAlpha(HomepageActivity.this, color, 0);
    }

    /**
     * Switches to the translate tab and pops any search overlay, found through the first tab
     * fragment's manager. It then hands the query to the TranslateFragment at index 1.
     */
    public void searchWord(String query) {
        tabLayout.setCurrentTab(1);

        FragmentManager fm = fragments.get(0)
                .getFragmentManager();
        Fragment sf = fm.findFragmentByTag("search");
        if (sf != null) {
            fm.popBackStack();
        }

        ((TranslateFragment) fragments.get(1)).translate(query);
    }

    /**
     * Same steps as searchWord, but also passes the source and target language codes; onResume
     * uses it for a stored quick search.
     */
    public void searchWithLanguages(String query, String langfrom, String
            langto) {
        tabLayout.setCurrentTab(1);

        FragmentManager fm = fragments.get(0)
                .getFragmentManager();
        Fragment sf = fm.findFragmentByTag("search");
        if (sf != null) {
            fm.popBackStack();
        }

        ((TranslateFragment) fragments.get(1)).setLanguagesAndQuery(query, langfrom, langto);
    }

    /**
     * Pops one back-stack entry when a fragment tagged "search" exists, then sets tab i current
     * again; the return value is always false.
     */
    private boolean popSearchFragment(int i) {
        FragmentManager fm = fragments.get(i)
                .getFragmentManager();
        SearchFragment sf = (SearchFragment) fm.findFragmentByTag("search");
        fm.beginTransaction();
        if (sf != null) {
            fm.popBackStack();
            tabLayout.setCurrentTab(i);
        }
        return false;
    }

    /**
     * Shows the search fragment over tab i when its isWordResultShown() is true and i is the current tab;
     * otherwise hides it. Returns true only when it was shown.
     */
    private boolean toggleSearchFragment(int i) {
        FragmentManager fm = fragments.get(i)
                .getFragmentManager();
        SearchFragment sf = (SearchFragment) fm.findFragmentByTag("search");
        FragmentTransaction transaction = fm.beginTransaction();
        boolean shown = false;
        // When no search fragment exists, no transaction is committed.
        if (sf != null) {
            if (sf.isWordResultShown() && i == tabLayout.getCurrentTab()) {
                transaction.show(sf);
                // While the overlay is shown, the current tab fragment is hidden beneath it in the
                // shared container.
                transaction.hide(fragments.get(tabLayout.getCurrentTab()));
                shown = true;
            } else {
                transaction.hide(sf);
            }
            transaction.commit();
        }
        return shown;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only when the back key is released. On tab 0 the homepage restyles its top bar; any
        // exception is printed and swallowed, and the event always continues to the default
        // dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            try {
                if (tabLayout.getCurrentTab() == 0) {
                    ((HomepageFragment) fragments.get(0)).updateTopBarStyle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void bindRadioService() {
        Intent startIntent = new Intent(this, Radioservice.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the binding is undone in
        // onDestroy.
        bindService(startIntent, radioConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A radio indicator preference of "1", compared case-insensitively, puts a dot on tab
        // AppConfig.defaultTabIndex; nothing here removes the dot.
        if (preferences.getString(AppConfig.radioIndicatorKey).equalsIgnoreCase("1") == true) {
            tabLayout.showDot(AppConfig.defaultTabIndex);
        }
        // Re-setting the current tab and then toggling re-shows or hides the search overlay for
        // that tab. An IllegalStateException from the fragment commit is ignored.
        try {
            if (tabLayout != null) {
                int currentIndex = tabLayout.getCurrentTab();
                tabLayout.setCurrentTab(currentIndex);
                toggleSearchFragment(currentIndex);
            }
        } catch (IllegalStateException stateException) {
        }
        BingDictionaryApplication.setCurrentActivity(this);
        // onNewIntent is followed by onResume, so a quick search stored from either a launching or
        // a new intent runs here exactly once.
        if (hasPendingQuickSearch) {
            searchWithLanguages(pendingQuery, pendingSourceLang, pendingTargetLang);
            hasPendingQuickSearch = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.readQuickSearchExtras(intent);
    }

    /**
     * A request is stored only when all three extras are non-empty; otherwise any earlier pending
     * request is left as it was.
     */
    private void readQuickSearchExtras(Intent intent) {
        String quickSearch = intent.getStringExtra("quickSearch");
        String quickSourceLangCode = intent.getStringExtra("quickSourceLangCode");
        String quickTargetLangCode = intent.getStringExtra("quickTargetLangCode");
        if (!TextUtils.isEmpty(quickSearch) &&
                !TextUtils.isEmpty(quickSourceLangCode) &&
                !TextUtils.isEmpty(quickTargetLangCode)) {
            hasPendingQuickSearch = true;
            pendingQuery = quickSearch;
            pendingSourceLang = quickSourceLangCode;
            pendingTargetLang = quickTargetLangCode;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen saves settings, clears the query cache and calls saveIfDirty on the
        // notebook.
        PersonalizationSettings.saveSettings(this);
        QueryManager.getInstance(getApplicationContext()).clearCache();
        NotebookManager.getInstance(getApplicationContext()).saveIfDirty();
    }

    @Override
    public void onDestroy() {
        // Playback is stopped through the binder before unbinding. The service is also stopped if
        // the connection is still marked bound.
        if (radioBinder != null) {
            radioBinder.stopPlayer();
        }
        if (radioConnection != null) {
            unbindService(radioConnection);
            if (serviceBound) {
                stopService(new Intent(this, Radioservice.class));
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a search overlay: it is hidden, logged and the key goes to default
        // handling. On tab 1, TranslateFragment.ensureHandler runs before the exit logic.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int i = tabLayout.getCurrentTab();
            FragmentManager fm = fragments.get(i)
                    .getFragmentManager();
            Fragment searchFragment = fm.findFragmentByTag("search");
            FragmentTransaction transaction = fm.beginTransaction();
            if (searchFragment != null) {
                Analytics.trackEvent(this, Analytics.code4B, Analytics.code27, null);
                transaction.hide(searchFragment);
                transaction.commit();
                tabLayout.setCurrentTab(i);
                return super.onKeyDown(keyCode, event);
            }
            if (i == 1) {
                Fragment fragment = fragments.get(1);
                if (fragment instanceof TranslateFragment) {
                    TranslateFragment translateFragment = (TranslateFragment) fragment;
                    translateFragment.ensureHandler();
                }
            }
            // Exit needs two presses within 1000 ms. A press at 10000 ms shows the toast and is
            // consumed; one at 10700 ms gives 700 < 1000 and goes to default handling. One at
            // 12000 ms instead resets, toasts again and records 12000.
            if (lastBackPressTime > 0) {
                long timeSpan = System.currentTimeMillis() - lastBackPressTime;
                if (timeSpan < 1000) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    lastBackPressTime = 0;
                }
            }
            Toast.makeText(this, R.string.quitApp, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Settings are saved on every pause as well as in onStop, together with the fold state and
        // the Umeng page-end event.
        PersonalizationSettings.saveSettings(this);
        FoldSettings.saveFoldState(this);
        MobclickAgent.onPageEnd("HomepageActivity");
    }

    @Override
    public boolean canShowUpdate() {
        // AppUpdater shows its dialog when this is false, that is while this host is not finishing.
        return this.isFinishing();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Umeng share API when it exists, so share flows started through
        // it receive their callbacks.
        UMShareAPI shareApi = BingDictionaryApplication.shareApi;
        if (null != shareApi) {
            shareApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.negative) {
            if (this.dialog != null) this.dialog.dismiss();
        } else if (view.getId() == R.id.positive) {
            try {
                Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMarket);
                PersonalizationSettings.showReviewDialog = false;
            } catch (Exception e) {
                Toast.makeText(this, "对不起,检测到您的手机上没有应用商店", Toast.LENGTH_SHORT).show();
            }

        }
        // The do-not-prompt button turns review prompts off and dismisses the dialog if one is
        // held.
        if (view.getId() == R.id.notPrompted) {
            PersonalizationSettings.showReviewDialog = false;
            if (dialog != null) dialog.dismiss();
        }
    }

    private void checkPromptDue() {
        try {
            // Checks for updates only on Wi-Fi and on a day other than the stored LastChecked day,
            // then stores today plus checkInterval. For example, day 100 writes day 105, so a
            // launch on day 101 differs and checks again, while a launch on day 105 skips.
            // Exceptions are printed and ignored.
            long checkInterval = 5;
            long today = DateUtil.getCurrentEpochDay();
            long lastPromptDay = DateUtil.parseEpochDay(preferences.getString("LastChecked"));
            if (today != lastPromptDay) {
                if (NetworkUtil.getNetworkType(this) == NetworkUtil.NETWORK_WIFI) {
                    AppUpdater updater = new AppUpdater(this, true);
                    updater.setUpdateCondition(this);
                    updater.checkUpdate(false);
                    String nextCheckDate = DateUtil.formatDate(today + checkInterval);
                    preferences.putString("LastChecked", nextCheckDate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the fragment tagged "search" in the activity's support manager or creates one, and
     * writes query and searchDirectly into its arguments bundle.
     */
    private void showSearchFragment(String query, boolean searchDirectly) {
        Fragment f = getSupportFragmentManager().findFragmentByTag
                ("search");
        if (f == null)
            f = new SearchFragment();
        Bundle args = f.getArguments();
        if (args == null) {
            args = new Bundle();
            args.putString("query", query);
            args.putBoolean("searchDirectly", searchDirectly);
            f.setArguments(args);
        } else {
            args.putString("query", query);
            args.putBoolean("searchDirectly", searchDirectly);
        }
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // An already added overlay is not re-added: its back-stack entry is popped and a fresh
        // SearchFragment with the same arguments is added under the tag.
        if (!f.isAdded()) {
            ft.add(R.id.fl_change, f, "search");
        } else {
            fm.popBackStack();
            f = new SearchFragment();
            args = f.getArguments();
            if (args == null) {
                args = new Bundle();
                args.putString("query", query);
                args.putBoolean("searchDirectly", searchDirectly);
                f.setArguments(args);
            } else {
                args.putString("query", query);
                args.putBoolean("searchDirectly", searchDirectly);
            }
            ft.add(R.id.fl_change, f, "search");
        }
        // The back-stack entry lets popBackStack remove the overlay later; the current tab
        // fragment is hidden while the overlay shows.
        ft.addToBackStack(null);
        ft.hide(fragments.get(tabLayout.getCurrentTab()));
        ft.commit();
    }
}

/*
 * Drives the learning tab of the home screen. It binds to Radioservice to mirror the radio
 * player's state in a sliding top bar and a radio card. It also builds three collection shortcuts
 * (notebook, daily sentences, sample sentences) and fills the oral-English row from a question
 * pool loaded through WordChallengeManager. Views are found in onViewCreated through the host
 * HomepageActivity's scroll view, so initViews must run before initListeners and
 * initBingRadioViews. Player updates flow through messageHandler, which is handed to the binder on
 * connect and on each resume. Delayed MSG_REFRESH_PLAYER messages call refreshPlayerState, which
 * may queue MSG_HIDE_TOP_BAR to animate the top bar away, and un-hiding the fragment reloads
 * challenges, collections and indicator dots.
 */
package evratix.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.activity.HomeSentenceListActivity;
import evratix.android.activity.HomepageActivity;
import evratix.android.activity.PronunciationTestHomeActivity;
import evratix.android.activity.R;
import evratix.android.activity.WordlistDetailedpageActivity;
import evratix.android.widget.NotebookManager;
import evratix.android.data.learning.ReciteListBuilder;
import evratix.android.module.login.model.LoginManager;
import evratix.android.module.login.model.LoginState;
import evratix.android.module.oralenglish.activity.QuestionsActivity;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.module.radio.activity.LocalMainActivity;
import evratix.android.module.radio.activity.OnlineArticleListActivity;
import evratix.android.module.radio.helper.RadioHelper;
import evratix.android.module.radio.service.Radioservice;
import evratix.android.module.sentence.SentenceBookManager;
import evratix.android.module.wordRecite.activity.WRSplashActivity;
import evratix.android.module.wordchallenge.data.PoolEntry;
import evratix.android.module.wordchallenge.data.QuestionPool;
import evratix.android.module.wordchallenge.data.QuestionsParser;
import evratix.android.module.wordchallenge.data.WordChallengeManager;
import evratix.android.mvp.activity.GlobalWebViewActivity;
import evratix.android.mvp.other.TypeDef;
import evratix.android.utility.AndroidUtil;
import evratix.android.utility.AppConfig;
import evratix.android.utility.StatusBarUtil;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.view.AddListenerScrollView;

import valnevia.android.analytics.AnalyticsEvent;
import valnevia.android.analytics.StatsManager;
import valnevia.android.wordlist.obj.NotebookUnit;

import com.flyco.tablayout.CommonTabLayout;
import com.microsoft.xiaoicesdk.conversation.common.XIConversationConfig;
import com.microsoft.xiaoicesdk.conversation.common.bean.XIConversationChatPageConfig;
import com.microsoft.xiaoicesdk.conversation.ui.XIConversationChatPage;
import com.microsoft.xiaoicesdk.conversation.ui.view.XIConversationChatView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import de.hdodenhof.circleimageview.CircleImageView;

public class LearningFragment extends BaseFragment{

    /**
     * Handled by messageHandler, which re-runs refreshPlayerState and then hides the radio card if
     * the player state is 0; it is posted with delays of 200 to 1700 ms from clicks and lifecycle
     * callbacks.
     */
    public static final int MSG_REFRESH_PLAYER = 201;//刷新播放的状态
    /**
     * Queued with a 1700 ms delay by refreshPlayerState when the player is not in state 2; on
     * delivery the handler re-checks the state before scrolling the top bar out and setting it
     * GONE.
     */
    public static final int MSG_HIDE_TOP_BAR = 202;//收藏夹和播放src全部收回去
    /**
     * Inflated root of fragment_learning; only the fake status bar is looked up under it, and
     * every other view is found under the activity's scroll view.
     */
    private View rootView2;
    /**
     * The host activity's inflater, set in initViews; it builds collection and challenge items, so
     * those builders need onViewCreated to have run first.
     */
    private LayoutInflater inflater;
    private ReciteListBuilder dataStore;
    /**
     * Null until onServiceConnected assigns it; click handlers treat a null binder like a stopped
     * player, and refreshPlayerState returns at once while it is null.
     */
    private Radioservice.PlayerBinder radioBinder;
    private AddListenerScrollView learningScrollView;//自定义监听滑动的ScrollView

    /**
     * Application-context singleton fetched again on each loadChallenges call and read later by
     * the challenge click handlers and by bindChallengeScore.
     */
    private WordChallengeManager wordChallengeManager = null;

    /**
     * Raised when a challenge item is tapped and lowered when the round is refused or the question
     * load calls back.
     */
    private boolean challengeLoading = false;

    /**
     * False between onPause and the next onResume or un-hide; a question load that finishes while
     * it is false does not start the questions screen.
     */
    private  boolean resumed = true;

    // 顶部播放条相关的控件
    LinearLayout topContainer;
    /**
     * Play image on the top bar; tapping it pauses only while the player is in state 2.
     */
    private ImageView topPlayImage;
    private TextView topPlayTitleText;
    private TextView topStateText;
    /**
     * Marker view whose on-screen visibility, tested with isViewVisible, gates both showing and
     * hiding the top bar.
     */
    private View markTopView;

    /**
     * Row cleared and refilled each time a non-empty question pool arrives.
     */
    private LinearLayout oralEnglishItems;

    // 第一层容器
    private RelativeLayout myListLayout;
    private TextView myListDetailText;
    private RelativeLayout wordListLayout;

    private LinearLayout vocabularyQuantityLayout;
    private LinearLayout pronunciationTestLayout;
    private LinearLayout vocabularyApplyLayout;//语法词汇能力测试
    private RelativeLayout wordReciteLayout;

    // 第二层容器
    private LinearLayout conversationLayout;
    private RelativeLayout aiStudioLayout;
    private LinearLayout localRadioLayout;
    private LinearLayout mTutorLayout;

    //单词默写
    private ImageView reciteStartImage;
    //底部的进度条
    private ProgressBar oralRefreshProgress;
    //口语部分的刷新内容
    private TextView oralRefreshText;

    private LinearLayout bingRadioLayout;
    private ImageView treasureImage;
    private ImageView voaImage;
    private TextView treasureText;
    private TextView voaText;

    private LinearLayout radioPlayLayout;
    private LinearLayout slowEnglishLayout;
    private LinearLayout listenStoreLayout;
    private TextView radioPlayTitleText;
    private TextView radioPlayStateText;
    private ImageView radioPlayImage;
    /**
     * Dot that onHiddenChanged hides on every un-hide and that a tap on the mTutor entry also
     * hides.
     */
    private CircleImageView mTutorIndicator;
    /**
     * Dot shown only while the stored radioIndicatorKey preference equals "1"; a tap on the VOA
     * text hides it.
     */
    private CircleImageView radioIndicator;

    /**
     * Placeholder view coloured by setStatusBarColor when the app runs in immersive mode.
     */
    private View fakeStatusBar;

    /**
     * Takes no arguments, so the fragment carries no construction state in its arguments bundle.
     */
    public static LearningFragment newInstance() {
        return new LearningFragment();
    }

    /**
     * 与BaseFragment不同的更加个性化的加载布局
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container. Binding starts right after, so the binder may
        // arrive before the views exist; refreshPlayerState returns early while learningScrollView
        // is still null.
        rootView2 =inflater.inflate(R.layout.fragment_learning, container, false);

        Intent bindIntent = new Intent(context, Radioservice.class);
        // BIND_AUTO_CREATE creates the service if needed; onDestroy unbinds with the same
        // radioConnection object, so bind and unbind stay paired one to one.
        context.bindService(bindIntent, radioConnection, Context.BIND_AUTO_CREATE);

        return rootView2;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the switch to visible does work here; hiding the fragment changes no state.
        if(!hidden) {
            oralRefreshProgress.setVisibility(View.VISIBLE);
            refreshPlayerState();
            // Passes cached as false to loadQuestionPool, unlike the first load in onViewCreated;
            // fromUser 0 keeps any failure free of toasts.
            loadChallenges(false, 0);
            refreshCollections();
            resumed = true;
            mTutorIndicator.setVisibility(View.GONE);

            // The stored value decides both the radio dot and whether the home tab hides its
            // message badge at index 2.
            String radioIndicatorKey = PreferenceStore.getInstance(context).getString(AppConfig.radioIndicatorKey);
            if (!radioIndicatorKey.equalsIgnoreCase("1")) {
                radioIndicator.setVisibility(View.GONE);
                // tab_Home is looked up in the host activity; the null check covers a host layout
                // without that tab bar.
                CommonTabLayout tab_radio = (CommonTabLayout)((Activity)context).findViewById(R.id.tab_Home);
                if (null != tab_radio) {
                    tab_radio.hideMsg(2);
                }
            } else {
                radioIndicator.setVisibility(View.VISIBLE);
            }

            // Queues one player refresh 1700 ms later, which messageHandler turns into a
            // refreshPlayerState call.
            Message msg = Message.obtain();
            msg.what = MSG_REFRESH_PLAYER;
            messageHandler.sendMessageDelayed(msg, 1700);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attaches the handler on every resume when the binder already exists; if it is still
        // null, onServiceConnected attaches the handler once it connects.
        if (radioBinder != null) {
            radioBinder.setHandler(messageHandler);
        }
        resumed = true;
        // Schedules a player refresh one second after resuming, so the top bar and radio card
        // catch up with any playback change made elsewhere.
        Message msg = Message.obtain();
        msg.what = MSG_REFRESH_PLAYER;
        messageHandler.sendMessageDelayed(msg, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that a question load finishing after the user leaves does not open the
        // questions activity.
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Counterpart of the bindService call in onCreateView, using the same radioConnection.
        context.unbindService(radioConnection);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: initViews fills every field that initListeners dereferences, and
        // initBingRadioViews needs bingRadioLayout from initViews.
        initViews();
        initListeners();
        initBingRadioViews();

        oralRefreshProgress.setVisibility(View.VISIBLE);
        // First load passes cached as true and fromUser 0, so failure shows no toast; the spinner
        // made visible just before stays until the pool callback hides it.
        loadChallenges(true, 0);
    }

    /**
     * 获得控件
     */
    private void initViews(){

        // Only this view comes from the fragment's own root; the rest are looked up under the
        // activity's sv_learning scroll view, which needs the host to be HomepageActivity.
        fakeStatusBar=rootView2.findViewById(R.id.fake_status_bar);
        learningScrollView=(AddListenerScrollView) ((HomepageActivity)context).findViewById(R.id.sv_learning);
        topContainer = (LinearLayout) learningScrollView.findViewById(R.id.ll_learn_top_container);

        // 顶部正在播放的bar
        topPlayImage = (ImageView) learningScrollView.findViewById(R.id.iv_learn_top_play);
        topStateText = (TextView) learningScrollView.findViewById(R.id.tv_learn_top_state);
        topPlayTitleText = (TextView) learningScrollView.findViewById(R.id.tv_learn_top_playtitle);
        markTopView = learningScrollView.findViewById(R.id.view_mark_showtopview);

        // 第一层功能
        myListLayout=(RelativeLayout) learningScrollView.findViewById(R.id.ll_mylist);
        myListDetailText=(TextView)learningScrollView.findViewById(R.id.tv_mylist_detail);
        wordListLayout=(RelativeLayout)learningScrollView.findViewById(R.id.ll_wordlist);
        vocabularyQuantityLayout = (LinearLayout)learningScrollView.findViewById(R.id.ll_vocabulary_quantity);
        pronunciationTestLayout = (LinearLayout)learningScrollView.findViewById(R.id.ll_pronunciation_test);
        vocabularyApplyLayout = (LinearLayout)learningScrollView.findViewById(R.id.ll_vocabulary_apply);
        conversationLayout = (LinearLayout)learningScrollView.findViewById(R.id.ll_conversation);
        aiStudioLayout = (RelativeLayout)learningScrollView.findViewById(R.id.rl_ai_studio);
        wordReciteLayout = (RelativeLayout)learningScrollView.findViewById(R.id.rl_word_recite);

        reciteStartImage = (ImageView)learningScrollView.findViewById(R.id.iv_recite_start);

        localRadioLayout = (LinearLayout)learningScrollView.findViewById(R.id.ll_bingradio_local);
        oralRefreshProgress=(ProgressBar)learningScrollView.findViewById(R.id.pb_refresh_oral);
        oralRefreshText=(TextView)learningScrollView.findViewById(R.id.tv_oralenglish_refresh);

        // 第二层功能
        mTutorLayout = (LinearLayout) learningScrollView.findViewById(R.id.ll_mTutor);

        mTutorIndicator = (CircleImageView) learningScrollView.findViewById(R.id.iv_mTutor_indicator);
        radioIndicator = (CircleImageView) learningScrollView.findViewById(R.id.iv_radio_indicator);

        // The mTutor entry is hidden when AndroidUtil.isNotBuggyKitKat returns false.
        if (!AndroidUtil.isNotBuggyKitKat()) {
            mTutorLayout.setVisibility(View.GONE);
        }

        oralEnglishItems = (LinearLayout) learningScrollView.findViewById(R.id.ll_oralenglish_items);
        bingRadioLayout = (LinearLayout) learningScrollView.findViewById(R.id.ll_bingradio);
        // Cast to HomepageActivity, the same host assumption as the scroll-view lookup above.
        inflater=(((HomepageActivity)context).getLayoutInflater());
        dataStore = new ReciteListBuilder();
    }

    private void initListeners() {

        myListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both list entries fire the same WORDLIST action and differ only by the NB_Type
                // extra: 1 here, 2 for wordListLayout.
                Intent intent = new Intent("valnevia.android.action.WORDLIST");
                intent.putExtra("NB_Type", 1);
                startActivity(intent);
                UmengEvents.logEvent(null, context, UmengEvents.myNotebook);
            }
        });

        wordListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("valnevia.android.action.WORDLIST");
                intent.putExtra("NB_Type", 2);
                startActivity(intent);
                UmengEvents.logEvent(null, context, UmengEvents.classicalBook);
            }
        });

        vocabularyQuantityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GlobalWebViewActivity receives its page kind in the TypeDef.Tag extra; this
                // entry passes TYPE_WORD_NUMBER_TEST and vocabularyApplyLayout passes
                // TYPE_WORD_APPLY_TEST.
                Intent intent = new Intent(context,GlobalWebViewActivity.class);
                intent.putExtra(TypeDef.Tag,TypeDef.TYPE_WORD_NUMBER_TEST);
                startActivity(intent);
                UmengEvents.logEvent(null, context, UmengEvents.wordQuantityTest);
            }
        });

        pronunciationTestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,PronunciationTestHomeActivity.class);
                // function_type selects the mode of the shared PronunciationTestHomeActivity;
                // conversationLayout reuses the same screen with FUNCTION_CONVERSATION.
                intent.putExtra("function_type",PronunciationTestHomeActivity.FUNCTION_PRONUNCIATION);
                startActivity(intent);
                UmengEvents.logEvent(null, context, UmengEvents.pronunciationTest);
            }
        });

        vocabularyApplyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,GlobalWebViewActivity.class);
                intent.putExtra(TypeDef.Tag,TypeDef.TYPE_WORD_APPLY_TEST);
                startActivity(intent);
                UmengEvents.logEvent(null, context, UmengEvents.grammarVocabularyTest);
            }
        });

        wordReciteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,WRSplashActivity.class);
                startActivity(intent);
                UmengEvents.logEvent(null, context, UmengEvents.wordRecite);
            }
        });

        conversationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,PronunciationTestHomeActivity.class);
                intent.putExtra("function_type",PronunciationTestHomeActivity.FUNCTION_CONVERSATION);
                startActivity(intent);
            }
        });

        aiStudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SDK's global config, keyed by the device UUID, is set before the chat page
                // config is built and the chat page is opened.
                XIConversationConfig.setXIConversationConfig(AppConfig.getDeviceUuid(context));
                XIConversationChatPageConfig chatPageConfig = new XIConversationChatPageConfig();

                // checkFirstOpenIce also stores the current data version, so the guide page and
                // first-open signal appear only on the first open for each data version.
                if (checkFirstOpenIce()) {
                    chatPageConfig.setChatPageGuidePageIsShow(true);
                    chatPageConfig.setChatPageFirstOpenSignal(true);
                } else {
                    chatPageConfig.setChatPageFirstOpenSignal(false);
                }

                // Signed-in users get their profile image as the right-hand avatar; anyone else
                // gets the avator_ice drawable.
                LoginState loginState = LoginManager.getInstance(context).getSignInState();
                if (loginState == LoginState.SignedIn) {
                    chatPageConfig.setChatPageRightHeadIconPath(LoginManager.getInstance(context).getProfileImage());
                } else {
                    chatPageConfig.setChatPageRightHeadIconId(R.drawable.avator_ice);
                }

                // The page config is handed over statically, so it has to be set before
                // XIConversationChatPage starts.
                XIConversationChatView.setXIConversationChatPageConfig(chatPageConfig);

                Intent intent = new Intent(context, XIConversationChatPage.class);
                startActivity(intent);
                UmengEvents.logEvent(null, context, UmengEvents.aiLaboratory);
            }
        });

        localRadioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LocalMainActivity.class);
                startActivity(intent);
                UmengEvents.logEvent(null, context, UmengEvents.offlineRadio);
            }
        });

        mTutorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mTutor opens through an implicit action; the tap then records tabIndicatorKey as
                // "2" and clears the mTutor dot.
                Intent intent = new Intent("valnevia.android.action.mtutor.speakenglish");
                UmengEvents.logEvent(null, context, UmengEvents.mTutorSenarioSession);
                startActivity(intent);
                PreferenceStore.getInstance(context).putString(AppConfig.tabIndicatorKey, "2");
                mTutorIndicator.setVisibility(View.GONE);

                // The home tab badge at index 2 is hidden only when radioIndicatorKey is not "1",
                // so a pending radio dot keeps the badge.
                CommonTabLayout tab_main = (CommonTabLayout)((Activity)context).findViewById(R.id.tab_Home);
                if (null != tab_main) {
                    String radioIndicatorKey = PreferenceStore.getInstance(context).getString(AppConfig.radioIndicatorKey);
                    if (!radioIndicatorKey.equalsIgnoreCase("1")) {
                        tab_main.hideMsg(2);
                    }
                }
            }
        });

        // Only onScrollStopped acts: each scroll stop re-runs refreshPlayerState, so the top bar
        // can appear once markTopView scrolls into view.
        learningScrollView.setOnScrollListener(new AddListenerScrollView.ScrollListener() {

            @Override
            public void onScrollStopped() {
                refreshPlayerState();
            }

            @Override
            public void onScrolling() {
            }

            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
            }

        });

        topPlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2: 正在播放
                if (radioBinder != null && radioBinder.getState() == 2) {
                    // Pauses, swaps in the stop icon at once, then re-reads the real state 200 ms
                    // later through MSG_REFRESH_PLAYER.
                    radioBinder.togglePause();
                    topPlayImage.setImageResource(R.drawable.bingradio_stop);
                    Message msg = Message.obtain();
                    msg.what = MSG_REFRESH_PLAYER;
                    messageHandler.sendMessageDelayed(msg, 200);
                    UmengEvents.logEvent(null, context, UmengEvents.radioControlBarPlayOrStop);
                }
            }
        });
        // Tapping the bar shows the radioHint toast when there is no binder or the state is 0;
        // otherwise RadioHelper opens the play screen and the click is logged.
        topContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0: 播放器已停止
                if (radioBinder == null || radioBinder.getState() == 0) {
                    ToastUtil.showToast(context.getResources().getString(evratix.android.utility.R.string.radioHint));
                }

                else {
                    RadioHelper.openPlayActivity(context);
                    UmengEvents.logEvent("ControlBar", context, UmengEvents.radioIntoPlayPage);
                }
            }
        });
    }

    private void initBingRadioViews() {
        // All radio card views are looked up under bingRadioLayout, so initViews must already have
        // set it.
        treasureImage = (ImageView) bingRadioLayout.findViewById(R.id.iv_treasure);
        voaImage = (ImageView) bingRadioLayout.findViewById(R.id.iv_voa);
        voaText = (TextView) bingRadioLayout.findViewById(R.id.tv_bingradio_voa);
        treasureText = (TextView) bingRadioLayout.findViewById(R.id.tv_treasure);
        radioPlayImage = (ImageView) bingRadioLayout.findViewById(R.id.iv_bingradio_playimg);
        radioPlayStateText = (TextView) bingRadioLayout.findViewById(R.id.tv_bingradio_playstate);
        radioPlayTitleText = (TextView) bingRadioLayout.findViewById(R.id.tv_bingradio_playtitle);
        radioPlayLayout = (LinearLayout) bingRadioLayout.findViewById(R.id.ll_bingradio_itmeplay);
        slowEnglishLayout = (LinearLayout) bingRadioLayout.findViewById(R.id.ll_bingradio_slowenglish);
        listenStoreLayout = (LinearLayout) bingRadioLayout.findViewById(R.id.ll_bingradio_listenstore);

        // Same rule as the top bar: the hint toast when unbound or stopped, otherwise the play
        // screen.
        radioPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioBinder == null || radioBinder.getState() == 0) {
                    ToastUtil.showToast(context.getResources().getString(evratix.android.utility.R.string.radioHint));
                }

                else {
                    RadioHelper.openPlayActivity(context);
                    UmengEvents.logEvent("ControlBar", context, UmengEvents.radioIntoPlayPage);
                }
            }
        });

        // Toggles pause in any state except 0 and 3; the refresh 200 ms later updates the card's
        // icon and texts.
        radioPlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0: 已停止, 3: 中断
                if (radioBinder != null &&
                        radioBinder.getState() != 0 &&
                        radioBinder.getState() != 3) {
                    if (radioBinder != null) {
                        radioBinder.togglePause();
                    }
                    Message msg = Message.obtain();
                    msg.what = MSG_REFRESH_PLAYER;
                    messageHandler.sendMessageDelayed(msg, 200);
                    UmengEvents.logEvent(null, context, UmengEvents.radioControlBarPlayOrStop);
                }
            }
        });

        // The slow English row, the VOA image and the VOA text all open the same article list with
        // source id 4.
        slowEnglishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOnlineArticleList(getString(evratix.android.utility.R.string.meiyinmansu), 4);
                UmengEvents.logEvent("VOA", context, UmengEvents.bingRadio);
            }
        });

        voaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOnlineArticleList(getString(evratix.android.utility.R.string.meiyinmansu), 4);
                UmengEvents.logEvent("VOA", context, UmengEvents.bingRadio);
            }
        });

        // The listen-store row, the treasure image and the treasure text all fire the
        // OnlineTreasure action with the same analytics label.
        listenStoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("valnevia.android.action.OnlineTreasure");
                startActivity(intent);
                UmengEvents.logEvent("Treasure", context, UmengEvents.bingRadio);
            }
        });

        treasureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("valnevia.android.action.OnlineTreasure");
                startActivity(intent);
                UmengEvents.logEvent("Treasure", context, UmengEvents.bingRadio);
            }
        });

        // Same target as the slow English row, but this path also hides the radio dot.
        voaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOnlineArticleList(getString(evratix.android.utility.R.string.meiyinmansu), 4);
                radioIndicator.setVisibility(View.GONE);
                UmengEvents.logEvent("VOA", context, UmengEvents.bingRadio);
            }
        });

        treasureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("valnevia.android.action.OnlineTreasure");
                startActivity(intent);
                UmengEvents.logEvent("Treasure", context, UmengEvents.bingRadio);

            }
        });

        // Manual retry: cached true and fromUser 1, so a failure toasts; the retry text stays
        // hidden until a failed load shows it again.
        oralRefreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadChallenges(true, 1);
                oralRefreshText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The first argument travels as the sourceName extra. NEW_TASK is set and the start goes
     * through context rather than through the fragment.
     */
    private void openOnlineArticleList(String packageName, int sourceID) {
        Intent intent = new Intent(context, OnlineArticleListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sourceName",packageName);
        intent.putExtra("sourceID",sourceID);
        context.startActivity(intent);
    }

    /**
     * Rebuilds the collection row from scratch each time, so repeated un-hides never stack
     * duplicate items; the order is notebook, daily sentences, then sample sentences.
     */
    private void refreshCollections() {
        LinearLayout itemContainer = (LinearLayout) learningScrollView.findViewById(R.id.ll_mycollection_items);
        itemContainer.removeAllViews();

        {
            LinearLayout item = createNotebookItem();
            itemContainer.addView(item);
        }

        {
            LinearLayout item = createDailySentenceItem();
            itemContainer.addView(item);
        }

        {
            LinearLayout item = createSampleSentenceItem();
            itemContainer.addView(item);
        }
    }

    /**
     * Returns true on the first call or whenever AppConfig.dataVersion has risen, and writes the
     * new version so later calls return false. Example: stored 3 with dataVersion 4 gives 3 < 4,
     * so it stores 4 and returns true; the next call compares 4 < 4 and returns false. The stored
     * text is read back with Double.parseDouble, so it has to stay numeric.
     */
    private boolean checkFirstOpenIce() {
        PreferenceStore preferenceStore = new PreferenceStore();
        String versionStr;
        if (!preferenceStore.hasKey("VersionNumber_ice"))
        {
            versionStr = String.valueOf(AppConfig.dataVersion);
            preferenceStore.putString("VersionNumber_ice", versionStr);
            return true;
        }
        versionStr = preferenceStore.getString("VersionNumber_ice");
        double value = Double.parseDouble(versionStr);
        if (value < AppConfig.dataVersion) {
            versionStr = String.valueOf(AppConfig.dataVersion);
            preferenceStore.putString("VersionNumber_ice", versionStr);
            return true;
        }
        return false;
    }

    private LinearLayout createNotebookItem() {
        // Inflated with a null parent, so the layout params come from the later addView; the
        // default notebook is loaded eagerly into manager.lastNotebook while the item is built.
        LinearLayout item = (LinearLayout) inflater.inflate(R.layout.learn_mycollection_item, null);
        final NotebookManager manager = NotebookManager.getInstance(context);
        manager.lastNotebook = manager.loadNotebook(manager.getDefaultGuid());
        LinearLayout layout = (LinearLayout) item.findViewById(R.id.ll_mc_item);
        layout.setBackgroundResource(R.drawable.mycollection_notebook);
        ((TextView) item.findViewById(R.id.tv_learn_item)).setText(R.string.wordlist);

        // A tap shows a spinner dialog and starts a worker thread that reloads the default
        // notebook; a null notebook posts to errorHandler for the parse-failure toast, otherwise
        // the word list page opens.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = ProgressDialog.show(context, "加载中", "生词本加载中", true);
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        NotebookUnit notebook = manager.loadNotebook(manager.getDefaultGuid());
                        manager.lastNotebook = notebook;
                        if (notebook == null) {
                            errorHandler.sendEmptyMessage(0);
                        } else {
                            Intent intent = new Intent(context, WordlistDetailedpageActivity.class);
                            intent.putExtra("IsBuiltIn", false);
                            UmengEvents.logEvent(null, context, UmengEvents.myListClick);
                            context.startActivity(intent);
                        }
                    }
                })).start();

                // Logged on the click path right after the worker starts, whether or not the load
                // succeeds; all three collection items log this same myListClick event.
                StatsManager.getInstance(context).logClick(AnalyticsEvent.myListClick);
            }
        });

        return item;
    }

    /**
     * Greedy line fitting: each line grows one character at a time while its width in dp fits
     * maxWidth. On the last line the overflow point is walked back until the prefix plus "..."
     * fits, and that prefix of the whole text plus "..." is returned. Text that fits within
     * textLines lines comes back unchanged, and so does null or empty input.
     */
    private String ellipsizeText(String text, float textSize, int maxWidth, int textLines) {
        if (text == null || text.isEmpty()) {
            return text;
        }

        // Non-positive limits, or a text size already larger than maxWidth, skip measuring and
        // return the input as it is.
        if (textLines <= 0 || maxWidth <= 0 || textSize <= 0.0f || textSize > maxWidth) {
            return text;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);

        int startPos = 0;
        int fitLen = 0;

        for (int line = 0; line < textLines; ++line) {
            boolean isLastLine = (line == textLines - 1);

            int i = startPos + 1;
            while (i <= text.length()) {
                String tmpStr = text.substring(startPos, i);
                float sizeFloat = paint.measureText(tmpStr);
                // Widths are compared in dp: the Paint width in pixels is truncated to int,
                // converted by pxToDp, then truncated again.
                int size = (int) pxToDp(context, (int) sizeFloat);
                if (size <= maxWidth) {
                    fitLen = i;
                    ++i;
                    continue;
                }

                // Example: maxWidth 100, one line, each character 30 dp and "..." 30 dp, text
                // "abcdef". i reaches 4 at 120 dp; "abc..." is 120, so i drops to 3 and "ab..." at
                // 90 fits; i becomes 2 and the result is "ab...".
                if (isLastLine) {
                    tmpStr = text.substring(startPos, i - 1);
                    tmpStr += "...";
                    sizeFloat = paint.measureText(tmpStr);
                    size = (int) pxToDp(context, (int) sizeFloat);
                    while (size > maxWidth) {
                        --i;
                        tmpStr = text.substring(startPos, i - 1);
                        tmpStr += "...";
                        sizeFloat = paint.measureText(tmpStr);
                        size = (int) pxToDp(context, (int) sizeFloat);
                    }
                    --i;
                    String ret = text.substring(0, i);
                    ret += "...";
                    return ret;
                } else {
                    // On an earlier line the character that overflowed starts the next line, so
                    // startPos moves to i - 1.
                    --i;
                    startPos = i;
                    break;
                }
            }
            if (fitLen > text.length()) {
                return text;
            }
        }
        return text;
    }

    /**
     * dp = px * 160 / densityDpi; for example 480 px on a 480 dpi screen gives 160 dp, and 480 px
     * on 240 dpi gives 320 dp.
     */
    private float pxToDp(Context context, int pxVal) {
        return pxVal * 160.0f / context.getResources().getDisplayMetrics().densityDpi;

    }


    /**
     * Same pattern as the notebook item, using the daily sentence book: the load result while
     * building is not kept, and the tap reloads the book on a worker thread, posting to
     * errorHandler when loadBook returns null.
     */
    private LinearLayout createDailySentenceItem() {
        LinearLayout item = (LinearLayout) inflater.inflate(R.layout.learn_mycollection_item, null);
        final SentenceBookManager manager = SentenceBookManager.getInstance();
        manager.loadBook(manager.getDailyGuid());
        LinearLayout layout = (LinearLayout) item.findViewById(R.id.ll_mc_item);
        layout.setBackgroundResource(R.drawable.mycollection_dailysentence);
        ((TextView) item.findViewById(R.id.tv_learn_item)).setText(R.string.mycollection_dailysentence);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = ProgressDialog.show(context, "加载中", "每日一句收藏加载中", true);
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (manager.loadBook(manager.getDailyGuid()) == null) {
                            errorHandler.sendEmptyMessage(0);
                        } else {
                            Intent intent = new Intent(context, HomeSentenceListActivity.class);
                            // The book type travels as a string extra; the sample item sends
                            // "SampleSentenceBook" to the same HomeSentenceListActivity.
                            intent.putExtra("SentenceBookType", "DailySentenceBook");
                            intent.putExtra("isHomepage", false);
                            UmengEvents.logEvent(null, context, UmengEvents.myDailySentenceListClick);
                            context.startActivity(intent);
                        }
                    }
                })).start();

                StatsManager.getInstance(context).logClick(AnalyticsEvent.myListClick);
            }
        });

        return item;
    }

    /**
     * Differs from the daily item only in hiding its icon and in using the sample guid, drawable,
     * label and analytics event.
     */
    private LinearLayout createSampleSentenceItem() {
        LinearLayout item = (LinearLayout) inflater.inflate(R.layout.learn_mycollection_item, null);
        ImageView imageView = (ImageView) item.findViewById(R.id.iv_learn_item);
        imageView.setImageResource(R.drawable.mycollection_samplesentence);
        imageView.setVisibility(View.GONE);

        final SentenceBookManager manager = SentenceBookManager.getInstance();
        manager.loadBook(manager.getSampleGuid());
        LinearLayout layout = (LinearLayout) item.findViewById(R.id.ll_mc_item);
        layout.setBackgroundResource(R.drawable.mycollection_samplesentence);
        ((TextView) item.findViewById(R.id.tv_learn_item)).setText(R.string.mycollection_samplesentence);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = ProgressDialog.show(context, "加载中", "例句收藏加载中", true);
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (manager.loadBook(manager.getSampleGuid()) == null) {
                            errorHandler.sendEmptyMessage(0);
                        } else {
                            Intent intent = new Intent(context, HomeSentenceListActivity.class);
                            intent.putExtra("SentenceBookType", "SampleSentenceBook");
                            intent.putExtra("isHomepage", false);
                            UmengEvents.logEvent(null, context, UmengEvents.mySampleSentenceListClick);
                            context.startActivity(intent);
                        }
                    }
                })).start();

                StatsManager.getInstance(context).logClick(AnalyticsEvent.myListClick);
            }
        });

        return item;
    }

    /**
     * Fetches the question pool and rebuilds the oral-English row from it. fromUser 1, the retry
     * tap, shows the spinner up front, and any nonzero value toasts on failure while 0 stays
     * silent. A null or empty pool shows the retry text and hides the spinner, leaving the old
     * items in place.
     */
    private void loadChallenges(boolean cached, final int fromUser) {
        wordChallengeManager = WordChallengeManager.getInstance(BingDictionaryApplication.getAppContext());
        if(fromUser == 1)
        {
            oralRefreshProgress.setVisibility(View.VISIBLE);
        }

        wordChallengeManager.loadQuestionPool(cached, new WordChallengeManager.QuestionPoolCallback() {
            @Override
            public void onQuestionPool(QuestionPool questionPool) {
                // The spinner is made visible on every callback and then hidden on each exit path
                // below.
                oralRefreshProgress.setVisibility(View.VISIBLE);
                if (null == questionPool) {
                    if (fromUser != 0)
                        ToastUtil.showToast("加载失败，请稍后重试");


                    oralRefreshText.setVisibility(View.VISIBLE);
                    oralRefreshProgress.setVisibility(View.GONE);
                    return;
                }
                // An empty pool is also reported through showError before the same retry handling
                // as a null pool.
                if (questionPool.entries.size() == 0) {
                    wordChallengeManager.showError("Unable to get question pools.");

                    if(fromUser != 0)
                        ToastUtil.showToast("加载失败，请稍后重试");
                    oralRefreshText.setVisibility(View.VISIBLE);
                    oralRefreshProgress.setVisibility(View.GONE);
                    return;
                }
                oralRefreshProgress.setVisibility(View.GONE);
                    // Old items are removed only after a non-empty pool has arrived.
                    oralEnglishItems.removeAllViews();
                    oralRefreshText.setVisibility(View.GONE);
                for (PoolEntry entry : questionPool.entries) {

                    int type = 0;

                    // Pool types are compared ignoring case and unknown types are skipped; type 0
                    // stands for the oral-English pool and type 1 for the question-and-options
                    // pool.
                    if (entry.poolType.equalsIgnoreCase("QPT_OralEnglish")) {

                        type = 0;
                    } else if (entry.poolType.equalsIgnoreCase("QPT_QuestionAndOptions")) {
                        type = 1;

                    } else {
                        continue;
                    }

                    // The item layout is chosen by type: learn_oralenglish_item for type 0,
                    // learn_wordchallenge_item otherwise.
                    int layoutId = (type == 0) ? R.layout.learn_oralenglish_item : R.layout.learn_wordchallenge_item;
                    LinearLayout item = (LinearLayout) inflater.inflate(layoutId, null);
                    // The entry travels on the view tag, and the click handler reads it back from
                    // v.
                    item.setTag(entry);

                    {
                        TextView textView = (TextView) item.findViewById(R.id.tv_learn_item);
                        textView.setText(evratix.android.utility.R.string.learn_startChallenge);
                    }
                    ImageView imageView = (ImageView) item.findViewById(R.id.iv_learn_item);
                    String titleStr;
                    // The alias wins over the name unless it is empty; the alias must be non-null
                    // for this test.
                    if (entry.alias.isEmpty()) {
                        titleStr = entry.name;
                    } else {
                        titleStr = entry.alias;
                    }
                    int backgroundId = 0;
                    // Titles match exactly. The first listed title maps to a different drawable
                    // for type 0 pools than for type 1 pools, and any other title leaves
                    // backgroundId at 0 for the fallback below.
                    if (type == 0 && titleStr.equals("英语达人")) {
                        backgroundId = R.drawable.l_oral_advance;
                    } else {
                        switch (titleStr) {
                            case "英语达人":
                                backgroundId = R.drawable.l_wc_advance;
                                break;
                            case "六级词汇":
                                backgroundId = R.drawable.l_wc_cet6;
                                break;
                            case "四级词汇":
                                backgroundId = R.drawable.l_wc_cet4;
                                break;
                            case "考研词汇":
                                backgroundId = R.drawable.l_wc_kaoyan;
                                break;
                            case "高考":
                                backgroundId = R.drawable.l_wc_gaokao;
                                break;
                            case "情感专区":
                                backgroundId = R.drawable.l_oral_emotion;
                                break;
                            case "绕口令":
                                backgroundId = R.drawable.l_oral_rkl;
                                break;
                            case "小学口语":
                                backgroundId = R.drawable.l_oral_xiaoxue;
                                break;
                            case "中学口语":
                                backgroundId = R.drawable.l_oral_middle;
                                break;
                            case "大学口语":
                                backgroundId = R.drawable.l_oral_daxue;
                                break;
                        }
                    }
                    // Any title without a drawable of its own falls back to radiobusienglish.
                    if(backgroundId <= 0)
                        backgroundId = R.drawable.radiobusienglish;

                    imageView.setImageResource(backgroundId);

                    if (type == 0) {
                        oralEnglishItems.addView(item);
                    }

                    // Copied to finals so the anonymous click listener can read them.
                    final int typeIndex = type;
                    final String labelText = titleStr;

                    item.setClickable(true);
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is raised before the round check and lowered on every exit
                            // path: the refusal just below, or the loadQuestions callback.
                            challengeLoading = true;
                            // When no round can be played today, the click does nothing.
                            if (!wordChallengeManager.dataStore.canPlayRound()) {
                                challengeLoading = false;
                                return;
                            }
                            ToastUtil.showToast("开始加载试题.");
                            PoolEntry entry = (PoolEntry) ((LinearLayout) v).getTag();
                            if (typeIndex == 0) {
                                // Oral entries get poolType reset to the exact "QPT_OralEnglish"
                                // spelling, which the earlier match ignoring case did not require.
                                entry.poolType = "QPT_OralEnglish";
                            }
                            // Analytics events carry the pool title as their label, so clicks are
                            // counted per title.
                            switch (typeIndex) {
                                case 0:
                                    UmengEvents.logEvent(labelText, context, UmengEvents.oralEnglish);
                                    break;
                                case 1:
                                    UmengEvents.logEvent(labelText, context, UmengEvents.wordChallenge);
                                default:
                                    break;
                            }
                            // The callback checks in order: a null parser, then an empty question
                            // list (also sent to showError), then resumed; only after all three
                            // pass does it open the oral or word-challenge QuestionsActivity
                            // chosen by typeIndex.
                            wordChallengeManager.loadQuestions(new WordChallengeManager.QuestionsCallback() {
                                @Override
                                public void onQuestions(QuestionsParser questionsParser) {
                                    challengeLoading = false;
                                    if (null == questionsParser) {
                                        ToastUtil.showToast("加载试题失败，请稍后重试");
                                        return;
                                    }
                                    if (questionsParser.questions.size() == 0) {
                                        wordChallengeManager.showError("get questions error.");
                                        ToastUtil.showToast("加载试题失败，请稍后重试");
                                        return;
                                    }
                                    // Here the loaded questions are dropped without a toast when
                                    // the fragment has been paused.
                                    if (!resumed) {
                                        return;
                                    }
                                    Intent intent = new Intent(context, (typeIndex == 0) ? QuestionsActivity.class : evratix.android.module.wordchallenge.activity.QuestionsActivity.class);
                                    startActivity(intent);
                                }
                            }, entry);
                        }
                    });
                }
            }
        });
    }

    /**
     * The score is shown with a percent sign. For example, 75 is shown as "75%", with the
     * rating that WordChallengeManager.levelForScore gives for 75.
     */
    private void bindChallengeScore(RelativeLayout scoreLayout, String pool) {
        // Reads the best score for the pool from wordChallengeManager.storage, so a prior
        // loadChallenges call must have set wordChallengeManager.
        TextView descriptionView = (TextView) scoreLayout.findViewById(R.id.tv_sl_description);
        int score = wordChallengeManager.storage.getBestScore(pool);
        String description = String.valueOf(WordChallengeManager.levelForScore(score));
        descriptionView.setText(description);

        TextView scoreView = (TextView) scoreLayout.findViewById(R.id.tv_sl_score);
        scoreView.setText(String.valueOf(score) + "%");
    }

    /**
     * Syncs the top bar and the radio card with the binder's state, doing nothing until both the
     * binder and the scroll view exist. State 2 can reveal the top bar; another state with the bar
     * visible queues MSG_HIDE_TOP_BAR. The card slides in on entering state 2, and its texts show
     * either the current title or the first history entry.
     */
    public void refreshPlayerState() {
        if (radioBinder == null || learningScrollView == null) {
            return;
        }

        {
            // 播放器在播放状态
            if (radioBinder.getState() == 2 && topContainer != null) {

                if (topPlayImage != null) {
                    topPlayImage.setImageResource(R.drawable.bingradio_playing);
                }
                //播放的时候才展示播放控制，停止的时候要发消息
                if (topContainer.getVisibility() == View.GONE) {
                    // The bar appears only when markTopView is on screen; a pending hide is
                    // removed first so it cannot undo this show.
                    if(learningScrollView.isViewVisible(markTopView)){
                        messageHandler.removeMessages(MSG_HIDE_TOP_BAR);
                        topContainer.setEnabled(true);
                        topContainer.setVisibility(View.VISIBLE);
                        // Scrolls to the top over 1000 ms so the newly shown bar is in view.
                        smoothScrollTo(learningScrollView,0,0,1000);
                    }
                }
                if (topPlayTitleText != null) {
                    topPlayTitleText.setText(radioBinder.getCurrentTitle());
                }

            }

            // 播放器停止状态
            else if (radioBinder.getState() != 2 && topContainer != null && topContainer.getVisibility() == View.VISIBLE) {
                // 展示一下，一秒如果要收回去，不能分成两次，要用handle都在一个线程里面
                if(learningScrollView.isViewVisible(markTopView)){
                    // The hide is deferred 1700 ms through the handler; if playback resumes
                    // meanwhile, the show path above removes this message.
                    Message msg = Message.obtain();
                    msg.what = MSG_HIDE_TOP_BAR;
                    messageHandler.sendMessageDelayed(msg, 1700);
                }

            }

            // On entering state 2 while hidden, the card slides down from one own height above
            // (-1.0 to 0) over 500 ms, and a refresh 500 ms later brings its texts up to date.
            if (radioBinder.getState() != 0 && radioPlayLayout != null) {
                if (radioPlayLayout.getVisibility() == View.GONE && radioBinder.getState() == 2) {
                    TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, -1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    anim.setDuration(500);
                    radioPlayLayout.startAnimation(anim);
                    radioPlayLayout.setVisibility(View.VISIBLE);
                    Message msg = Message.obtain();
                    msg.what = MSG_REFRESH_PLAYER;
                    messageHandler.sendMessageDelayed(msg, 500);
                }
            }
        }


        // Text updates need all four views and a context. State 2 shows the current title in the
        // navigation colour; other nonzero states with history show the first history title in the
        // last-play colour; state 0 leaves the texts as they were.
        if (learningScrollView != null && radioPlayImage != null && radioPlayStateText != null && radioPlayTitleText != null && context != null) {
            if (radioBinder != null && radioBinder.getState() == 2 && context != null) {
            //显示播放内容
                radioPlayStateText.setText(context.getResources().getString(evratix.android.utility.R.string.bingradio_learn_currplaying));
                radioPlayTitleText.setText(radioBinder.getCurrentTitle());
                radioPlayTitleText.setTextColor(context.getResources().getColor(evratix.android.utility.R.color.navigation));
                radioPlayImage.setImageResource(R.drawable.bingradio_playing);
            } else
            {
                // 显示上次播放的内容
                if (radioBinder != null && radioBinder.getState() != 0 && radioBinder.getHistoryList() != null && radioBinder.getHistoryCount() > 0 && context != null) {
                    radioPlayStateText.setText(context.getResources().getString(evratix.android.utility.R.string.bingradio_learn_lastplay));
                    radioPlayTitleText.setText(radioBinder.getHistoryList().get(0).getTitle());
                    radioPlayImage.setImageResource(R.drawable.bingradio_stop);
                    radioPlayTitleText.setTextColor(context.getResources().getColor(evratix.android.utility.R.color.bingradio_lastplaytitle));
                }
            }
        }
    }

    /**
     * Besides the two MSG_ codes it handles 98, which is ignored, and 99 and 100, which refresh
     * and queue MSG_REFRESH_PLAYER 1000 ms later.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 98:
                    break;
                case 99:
                case 100:
                    refreshPlayerState();
                    Message msg1 = Message.obtain();
                    msg1.what = MSG_REFRESH_PLAYER;
                    messageHandler.sendMessageDelayed(msg1, 1000);
                    break;
                case MSG_REFRESH_PLAYER:
                    refreshPlayerState();
                    // After the refresh, a player in state 0 hides the radio card.
                    if (radioBinder != null) {
                        if (radioBinder.getState() == 0) {
                            if (radioPlayLayout.getVisibility() == View.VISIBLE) {
                                radioPlayLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                case MSG_HIDE_TOP_BAR:
                    // The state is re-checked at delivery: if still not playing and markTopView is
                    // visible, the bar scrolls out over 1000 ms by its own height and is hidden;
                    // if playing again, the bar is just re-enabled.
                    if (radioBinder.getState() != 2 && topContainer != null) {
                        // 顶部播放按钮区的隐藏
                        if(topContainer.getVisibility()==View.VISIBLE&&learningScrollView.isViewVisible(markTopView)){
                            scrollToAndHide(learningScrollView, topContainer,0,topContainer.getHeight(), 1000);
                        }
                    }
                    else {
                        topContainer.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 主线程接收handle子线程消息所在的机制
     */
    private Handler errorHandler = new Handler() {
        // Every message gets the same parse-failure toast; its what value is not read.
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(context, "数据解析失败,请退出重新再试", Toast.LENGTH_SHORT).show();
        }
    };


    public void setStatusBarColor(int color) {
        // fakeStatusBar is set in initViews, so this needs onViewCreated to have run.
        fakeStatusBar.setBackgroundColor(color);

    }


    @Override
    protected void onFirstVisible() {

    }
    @Override
    protected void onVisible() {
        // Only in immersive mode: the fake bar turns white and StatusBarUtil switches the status
        // icons to dark mode.
        if(BingDictionaryApplication.isImmersive){
            setStatusBarColor(getResources().getColor(android.R.color.white));
            StatusBarUtil.setMiuiStatusBarDarkMode(getActivity().getWindow(), true);
        }
    }

    /**
     * scrollview直接将内容区滑出，然后隐藏
     */
    public void scrollToAndHide(final View scrollView,final View targetView, int x,int y, long millisecond) {

        final ObjectAnimator oaX = ObjectAnimator.ofInt(scrollView, "scrollX", x);
        final ObjectAnimator oaY = ObjectAnimator.ofInt(scrollView, "scrollY", y);
        AnimatorSet as = new AnimatorSet();
        // A zero duration falls back to 1000 ms; both axes animate linearly and together.
        if(millisecond==0){
            as.setDuration(1000);
        }
        else {
            as.setDuration(millisecond);
        }
        oaX.setInterpolator(new LinearInterpolator());
        oaY.setInterpolator(new LinearInterpolator());
        as.playTogether(oaX, oaY);
        as.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Example: with a 120 px bar, scrollY runs 0 to 120, then the bar becomes GONE and
                // scrolling resets to 0, so the content that had scrolled to the top stays in
                // place.
                if(targetView!=null){
                    targetView.setVisibility(View.GONE);
                }
                scrollView.scrollTo(0,0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        as.start();
    }

    /**
     * Same animator setup as scrollToAndHide without the end listener; refreshPlayerState calls it
     * with 0,0 to bring the top bar into view.
     */
    public void smoothScrollTo(final View scrollView, int x,int y, long millisecond) {
        final ObjectAnimator oaX = ObjectAnimator.ofInt(scrollView, "scrollX", x);
        final ObjectAnimator oaY = ObjectAnimator.ofInt(scrollView, "scrollY", y);
        AnimatorSet as = new AnimatorSet();
        if(millisecond==0){
            as.setDuration(1000);
        }
        else {
            as.setDuration(millisecond);
        }
        oaX.setInterpolator(new LinearInterpolator());
        oaY.setInterpolator(new LinearInterpolator());
        as.playTogether(oaX, oaY);
        as.start();
    }

    private ServiceConnection radioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName component, IBinder binder) {
            // Stores the binder and hands it messageHandler at once, covering a connection that
            // completes after onResume has already run.
            radioBinder = (Radioservice.PlayerBinder) binder;
            if (radioBinder != null) {
                radioBinder.setHandler(messageHandler);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };


}

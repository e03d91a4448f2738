/*
 * Shows four online article categories with a count of articles for each, opens the article list
 * for a tapped category, and keeps a play indicator in sync with a bound radio service. onCreate
 * binds the service, wires the views and starts one article fetch per category id (21 to 24); the
 * fetch results come back through articleHandler, which fills in the counts. Once connected, the
 * service's binder gets refreshHandler, and the messages it sends make refreshIndicator swap
 * between the indicator and the search button. While the binder is still null, refreshIndicator
 * keeps posting itself to run again every 1500 ms.
 */
package evratix.android.module.radio.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.BaseActivity;
import evratix.android.module.radio.datamodel.Article;
import evratix.android.module.radio.helper.RadioHelper;
import evratix.android.module.radio.service.Radioservice;
import evratix.android.utility.R;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;
import evratix.android.view.MusicPlayIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OnlineTreasureActivity extends BaseActivity {

    /**
     * Message codes: MSG_TEXT and MSG_ARTICLES are handled by articleHandler, and MSG_REFRESH by
     * refreshHandler, which reschedules itself through it.
     */
    public static final int MSG_TEXT = 0;
    public static final int MSG_ARTICLES = 2;
    public static final int MSG_REFRESH = 101;

    private RelativeLayout newsLayout;
    private RelativeLayout talkLayout;
    private RelativeLayout bannerLayout;
    private RelativeLayout famousSpeechLayout;
    private RelativeLayout economistLayout;
    private RelativeLayout famousPeopleLayout;
    private RelativeLayout businessEnglishLayout;
    private TextView famousSpeechNum;
    private TextView economistNum;
    private TextView celebrityAnecdoteNum;
    private TextView businessEnglishNum;
    private Radioservice.PlayerBinder radioBinder;
    private ImageButton searchButton;
    private MusicPlayIndicator indicator;

    private Context appContext;
    /**
     * Holds only the most recent list received, whichever category arrived last, because each
     * MSG_ARTICLES message overwrites it.
     */
    private ArrayList<Article> articles;
    private ServiceConnection serviceConnection;
    /**
     * Runs on the main thread. Codes 99 and 100 come from the service through the binder's
     * setHandler. Each refreshes the indicator at once and again 1500 ms later, so a state change
     * that lands a moment after the message is still shown.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Message delay;
            switch (msg.what) {
                case 99:
                    refreshIndicator();
                    delay = Message.obtain();
                    delay.what = MSG_REFRESH;
                    refreshHandler.sendMessageDelayed(delay, 1500);
                    break;
                case 100:
                    refreshIndicator();
                    delay = Message.obtain();
                    delay.what = MSG_REFRESH;
                    refreshHandler.sendMessageDelayed(delay, 1500);
                    break;
                // The delayed refresh does not reschedule here, but refreshIndicator posts a new
                // MSG_REFRESH itself while radioBinder is null, so polling continues only until
                // the service connects.
                case MSG_REFRESH:
                    refreshIndicator();
                    break;
            }

        }
    };

    /**
     * Holds the activity through a WeakReference, so a pending fetch result does not keep a
     * destroyed activity reachable through this class's field.
     */
    static class ArticleHandler extends Handler {

        WeakReference<OnlineTreasureActivity> activityRef;

        ArticleHandler(OnlineTreasureActivity activity) {
            activityRef = new WeakReference<OnlineTreasureActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            final OnlineTreasureActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
        }
    }

    /**
     * Receives fetch results from RadioHelper.startArticleFetchTask. The category a list belongs
     * to is read from arg1, and msg.obj is cast to the article list.
     */
    private ArticleHandler articleHandler = new ArticleHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TEXT:
                    String ret = (String) msg.obj;
                    break;

                case MSG_ARTICLES:
                    articles = (ArrayList<Article>) msg.obj;
                    // arg1 picks which count label to update, and the format string is filled with
                    // the list size as a string. For example, a list of 12 articles for
                    // CATEGORY_ECONOMIST sets economistNum from bing_radio_articlenum with "12".
                    // An arg1 matching no category only updates the articles field.
                    if (msg.arg1 == RadioHelper.CATEGORY_FAMOUS_SPEECH)
                         famousSpeechNum.setText(String.format(getResources().getString(R.string.bing_radio_articlenum),articles.size()+""));
                    else if (msg.arg1 == RadioHelper.CATEGORY_ECONOMIST)
                         economistNum.setText(String.format(getResources().getString(R.string.bing_radio_articlenum),articles.size()+""));
                    else if (msg.arg1 == RadioHelper.CATEGORY_FAMOUS_PEOPLE)
                         celebrityAnecdoteNum.setText(String.format(getResources().getString(R.string.bing_radio_articlenum),articles.size()+""));
                    else if (msg.arg1==RadioHelper.CATEGORY_BUSINESS_ENGLISH)
                         businessEnglishNum.setText(String.format(getResources().getString(R.string.bing_radio_articlenum),articles.size()+""));
                    break;
            }
        }
    };

    /**
     * The connection is built in the constructor so that it already exists when onCreate passes it
     * to bindService and onDestroy passes it to unbindService.
     */
    public OnlineTreasureActivity() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                radioBinder = (Radioservice.PlayerBinder) iBinder;
                // Registering refreshHandler here is what lets the service send codes 99 and 100
                // to this screen.
                radioBinder.setHandler(refreshHandler);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        // The layout must be set before initViews looks up its views.
        setContentView(evratix.android.activity.R.layout.fragment_online_treasure);
        Intent serviceIntent = new Intent(this, Radioservice.class);
        // The bind completes asynchronously, so radioBinder stays null for a while after this
        // call. refreshIndicator and the click listener check for that.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        initViews();
        // The count TextViews are assigned in initViews before the fetches start, so the fetch
        // results always find them set.
        getOnlineData();
    }


    @Override
    public void onResume() {
        // Updates the indicator from the current binder state. The handler is then registered
        // again so the service's updates reach this screen each time it comes back to the
        // foreground.
        refreshIndicator();
        if (radioBinder != null)
            radioBinder.setHandler(refreshHandler);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate, then stops the indicator before the activity goes
        // away.
        unbindService(serviceConnection);
        indicator.setStop(true);
        super.onDestroy();
    }

    private void initViews() {
        famousSpeechNum = (TextView) findViewById(evratix.android.activity.R.id.famous_speech_num);
        economistNum = (TextView) findViewById(evratix.android.activity.R.id.economist_num);
        celebrityAnecdoteNum = (TextView) findViewById(evratix.android.activity.R.id.celebrity_anecdote_num);
        businessEnglishNum = (TextView) findViewById(evratix.android.activity.R.id.business_english_num);
        famousSpeechLayout = (RelativeLayout) findViewById(evratix.android.activity.R.id.rl_famousSpeech);
        searchButton = (ImageButton)findViewById(evratix.android.activity.R.id.radio_searchBtn);
        indicator = (MusicPlayIndicator)findViewById(evratix.android.activity.R.id.radio_indicator);
        // The search button and the play indicator share one listener, and only one of them is
        // visible at a time, as set by refreshIndicator.
        searchButton.setOnClickListener(searchClickListener);
        indicator.setOnClickListener(searchClickListener);
        famousSpeechLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each category passes the same id, 21 to 24, to openArticleList and trackSource
                // as getOnlineData uses for fetching. Changing an id here without changing it
                // there would show a count for a different source than the one opened.
                openArticleList(OnlineTreasureActivity.this.getString(R.string.radioFamousSpeech),21);
                trackSource(21);
            }
        }
        );
        economistLayout = (RelativeLayout) findViewById(evratix.android.activity.R.id.rl_Economist);
        economistLayout.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View view) {
                                                             openArticleList(OnlineTreasureActivity.this.getString(R.string.radioEconomist),22);
                                                             trackSource(22);
                                                         }
                                                     }
        );
        famousPeopleLayout = (RelativeLayout) findViewById(evratix.android.activity.R.id.rl_famousPeopleStory);
        famousPeopleLayout.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View view) {
                                                             openArticleList(OnlineTreasureActivity.this.getString(R.string.radioFamousPeople),23);
                                                             trackSource(23);
                                                         }
                                                     }
        );
        businessEnglishLayout = (RelativeLayout) findViewById(evratix.android.activity.R.id.rl_BusinessEnglish);
        businessEnglishLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        openArticleList(OnlineTreasureActivity.this.getString(R.string.radioBusinessEnglish),24);
                                                        trackSource(24);
                                                    }
                                                }
        );
        ImageView backImage = (ImageView) ViewUtils.findActivityView(this, evratix.android.activity.R.id.iv_navi_back);
        backImage.setOnClickListener(backClickListener);
    }

    /**
     * Starts the list screen from the application context, which is not an activity context, so
     * Android requires FLAG_ACTIVITY_NEW_TASK. The receiving screen reads the extras "sourceName"
     * and "sourceID".
     */
    public void openArticleList(String sourcename, int sourceId) {
        Intent intent = new Intent(appContext, OnlineArticleListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sourceName", sourcename);
        intent.putExtra("sourceID", sourceId);
        appContext.startActivity(intent);
    }

    /**
     * Maps a category id to a fixed event label and logs it as a category click. An id outside 21
     * to 24 leaves key null and still logs.
     */
    private void trackSource(int type) {
        String key = null;
        switch (type) {
            case 21:
                key = "著名演讲";
                break;
            case 22:
                key = "经济学人";
                break;
            case 23:
                key = "名人轶事";
                break;
            case 24:
                key = "商务英语";
                break;

        }
        UmengEvents.logEvent(key, appContext, UmengEvents.radioOnlineCategoryClick);
    }

    /**
     * Starts four independent fetch tasks. Their results can arrive in any order, each as an
     * MSG_ARTICLES message tagged with its sourceId.
     */
    private void getOnlineData() {
        ArrayList<Integer> rankIds = new ArrayList();
        String url;
        rankIds.add(21);
        rankIds.add(22);
        rankIds.add(23);
        rankIds.add(24);
        // All four ids are above 4, so every request goes to LISTEN_ARTICLE_URL; for id 21 the url
        // is LISTEN_ARTICLE_URL + "21", and the ARTICLE_URL value from the line above is
        // always replaced.
        for(Integer i:rankIds) {
        int sourceId = i;
        url = RadioHelper.ARTICLE_URL + i;
        if(sourceId>4)
            url = RadioHelper.LISTEN_ARTICLE_URL + i;
        RadioHelper.startArticleFetchTask(articleHandler, url, MSG_ARTICLES, sourceId);
        }
    }

    /**
     * A getState value of 2 shows the indicator and hides the search button. Any other value does
     * the reverse. With no binder yet, neither view is changed, and a retry is posted 1500 ms
     * later.
     */
    public void refreshIndicator() {
        if (radioBinder != null) {
            if (radioBinder.getState() == 2) {
                indicator.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
            } else {
                indicator.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
            }
        } else {
            Message message = Message.obtain();
            message.what = MSG_REFRESH;
            refreshHandler.sendMessageDelayed(message, 1500);
        }
    }

    /**
     * Closes this screen when the navigation back image is tapped.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens the play screen only when a binder exists and its state is not 0. Otherwise,
            // including before the service connects, it shows the radioHint toast.
            if (radioBinder != null && radioBinder.getState() != 0) {
                RadioHelper.openPlayActivity(OnlineTreasureActivity.this);
                UmengEvents.logEvent("IconButton", OnlineTreasureActivity.this, UmengEvents.radioIntoPlayPage);
            } else {
                ToastUtil.showToast(getResources().getString(R.string.radioHint));
            }
        }
    };

}

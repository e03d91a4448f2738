/*
 * Shows the article list of one radio source and hands its articles to the bound Radioservice for
 * playback. onCreate reads the source from the intent and binds the service. The binding is
 * asynchronous, so onServiceConnected stores the binder, registers messageHandler, fills in a
 * missing source name from the service's source flag, and starts the download with getOnlineData.
 * The result comes back to messageHandler as MSG_DATA_LOADED, which builds row maps and the
 * adapter. Play-state widgets are redrawn by refreshPlayState, which polls through MSG_REFRESH
 * until the binder exists. Storage permission requests come from the adapter's download callback.
 */
package evratix.android.module.radio.activity;

import android.Manifest;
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
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.module.personalization.LocaleHelper;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.module.radio.adapter.MapListAdapter;
import evratix.android.module.radio.datamodel.Article;
import evratix.android.module.radio.helper.RadioHelper;
import evratix.android.module.radio.service.Radioservice;
import evratix.android.utility.AppConfig;
import evratix.android.utility.PermissionHelper;
import evratix.android.utility.R;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;
import evratix.android.view.MusicPlayIndicator;

import com.umeng.analytics.MobclickAgent;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RuntimePermissions
public class OnlineArticleListActivity extends FragmentActivity {
    /**
     * Null until onServiceConnected runs, so every use below checks it first; the activity never
     * clears it again.
     */
    private Radioservice.PlayerBinder playService;
    private MusicPlayIndicator playIndicator;
    private String sourceName;
    /**
     * sourceID comes from the "sourceID" extra (0 if absent); -1 selects the hot-article list in
     * getOnlineData, updateSourceName and updateHeaderImage.
     */
    private int sourceID, sourceCount;
    private ListView articleListView;
    /**
     * Set from each MSG_DATA_LOADED result; itemClickListener indexes it by list position.
     */
    private ArrayList<Article> articles;
    /**
     * Built from articles in the same order, one map per article, so row position N in the list is
     * articles.get(N).
     */
    private List<Map<String, String>> articleData;
    private MapListAdapter articleAdapter;
    private TextView recodeTitle, headerTitle, subtitle;
    private TextView articleTitle, articleNumber, waitingText;
    private LinearLayout playAllLayout;
    private TextView playAllTitle;
    private ImageView articleImage, playAllImage;
    /**
     * MSG_ERROR carries a String in msg.obj and MSG_DATA_LOADED an ArrayList<Article>. MSG_REFRESH
     * is a delayed self-message used to redraw play state. messageHandler also reacts to codes 98,
     * 99 and 100.
     */
    public static final int MSG_ERROR = 0;
    public static final int MSG_DATA_LOADED = 0x02;
    public static final int MSG_REFRESH = 200;
    private ImageButton searchButton;
    /**
     * Assigned in onCreate to the newest created instance and never cleared here.
     */
    public static OnlineArticleListActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        instance = this;
        // Applied before setContentView so the inflated layout picks up the chosen locale.
        LocaleHelper.applyLocale(this);
        this.setContentView(evratix.android.activity.R.layout.bing_radio_online);

        articleImage = (ImageView) findViewById(evratix.android.activity.R.id.online_article_image);
        articleTitle = (TextView) findViewById(evratix.android.activity.R.id.online_article_title);
        articleNumber = (TextView) findViewById(evratix.android.activity.R.id.online_article_number);

        playAllLayout = (LinearLayout) findViewById(evratix.android.activity.R.id.online_article_playall);
        playAllTitle = (TextView) findViewById(evratix.android.activity.R.id.tv_playall_title);
        playAllImage = (ImageView) findViewById(evratix.android.activity.R.id.iv_playall_img);

        // BIND_AUTO_CREATE starts the service if needed. The binder only arrives later in
        // onServiceConnected, so the view setup below runs while playService is still null.
        Intent intent_service = new Intent(this, Radioservice.class);
        sourceName = getIntent().getStringExtra("sourceName");
        sourceID = getIntent().getIntExtra("sourceID", 0);
        bindService(intent_service, serviceConnection, BIND_AUTO_CREATE);
        initListView();
        initViews();
        // With no "sourceName" extra the titles stay blank here; onServiceConnected then fills
        // them from the service's current source flag.
        if (sourceName != null) {
            recodeTitle.setText(sourceName);
            articleTitle.setText(sourceName);
        }

    }

    /**
     * The new intent's extras are not read. The source is taken from the service's source flag
     * instead, and the page reloads only if the service is already bound.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (playService != null) {
            sourceID = playService.getSourceFlag();
            updateSourceName();
            playService.setHandler(messageHandler);
            recodeTitle.setText(sourceName);
            articleTitle.setText(sourceName);
            refreshPlayState();
            updateHeaderImage();
            getOnlineData();
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        // Before binding this schedules a retry instead of touching the service.
        refreshPlayState();
        if (articleAdapter != null) {
            // Forces rows to redraw so their playing marks match the service after returning from
            // another screen.
            articleAdapter.notifyDataSetInvalidated();
            if (playService != null) {
                playService.setHandler(messageHandler);
                // A nonzero state means there is a current title, so the list scrolls to the row
                // whose title matches it.
                if (playService.getState() != 0)
                    RadioHelper.scrollToTitle(articleData, playService.getCurrentTitle(), articleListView);
            }

        }
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in onCreate.
        unbindService(serviceConnection);
        playIndicator.setStop(true);
        // Drops queued messages, including pending MSG_REFRESH retries that would otherwise run
        // refreshPlayState after the views are gone.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Needs a bound playService when sourceID is not -1. Both callers invoke it only inside a
     * non-null check.
     */
    private void updateSourceName() {
        if (sourceID == -1) sourceName = getResources().getString(evratix.android.activity.R.string.hot_article);
        else {
            // Source flags with no matching category yield "", which also makes updateHeaderImage
            // skip setting an image.
            sourceName = getSourceName(playService.getSourceFlag());
        }
    }

    private void initViews() {
        recodeTitle = (TextView) findViewById(evratix.android.activity.R.id.recode_title);
        ViewUtils.findActivityView(this, evratix.android.activity.R.id.iv_navi_back).setOnClickListener(backListener);
        searchButton = (ImageButton) findViewById(evratix.android.activity.R.id.radio_searchBtn);
        playIndicator = (MusicPlayIndicator) findViewById(evratix.android.activity.R.id.radio_indicator);
        searchButton.setOnClickListener(searchListener);
        playIndicator.setOnClickListener(searchListener);
        // The play-all button starts the loaded list from its first article. A different source
        // already in state 1 or 2 is stopped first, and state 1 on the same source only toggles
        // pause. State 2 on the same source does nothing here; refreshPlayState also disables the
        // button in that case when play mode is 0.
        playAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playService != null) {
                    // Play mode 1 is reset to 0 and looping switched off before list playback
                    // starts.
                    if (RadioHelper.getPlayMode(OnlineArticleListActivity.this) == 1) {
                        playService.setLooping(false);
                        RadioHelper.setPlayMode(OnlineArticleListActivity.this, 0);
                    }
                    if (playService.getState() == 1) {
                        if (playService.getSourceFlag() != sourceID) {
                            playService.stopPlayer();
                            if (articles != null && articles.size() > 0) {
                                playService.setPlayback(0, articles, 0, articles.get(0).getArticleTitle());
                                // The flag comes from the first article, not from sourceID. For
                                // the hot list (-1) the flag becomes that article's source, so
                                // later comparisons with sourceID differ.
                                playService.setSourceFlag(articles.get(0).getSourceID());
                                playService.playCurrent();
                            }
                        } else {
                            playService.togglePause();
                        }
                    } else if (playService.getState() == 0) {
                        if (articles != null && articles.size() > 0) {
                            playService.setPlayback(0, articles, 0, articles.get(0).getArticleTitle());
                            playService.setSourceFlag(articles.get(0).getSourceID());
                            playService.playCurrent();
                        }
                    } else if (playService.getState() == 2 && playService.getSourceFlag() != sourceID) {
                        playService.stopPlayer();
                        if (articles != null && articles.size() > 0) {
                            playService.setPlayback(0, articles, 0, articles.get(0).getArticleTitle());
                            playService.setSourceFlag(articles.get(0).getSourceID());
                            playService.playCurrent();
                        }
                    }
                    // Logged with the header title text as the event label, whether or not
                    // playback changed.
                    UmengEvents.logEvent(articleTitle.getText().toString(), OnlineArticleListActivity.this, UmengEvents.radioPlayAll);
                }
                refreshPlayState();
            }
        });
    }

    private void updateHeaderImage() {
        // An empty name skips the switch. Source IDs without a case also leave the current image
        // unchanged. -1 and 21 share one drawable.
        if (!TextUtils.isEmpty(sourceName)) {

            switch (sourceID) {
                case -1:
                    articleImage.setImageResource(evratix.android.activity.R.drawable.rementuijian);
                    break;
                case 22:
                    articleImage.setImageResource(evratix.android.activity.R.drawable.radioeconomist);
                    break;
                case 24:
                    articleImage.setImageResource(evratix.android.activity.R.drawable.radiobusienglish);
                    break;
                case 23:
                    articleImage.setImageResource(evratix.android.activity.R.drawable.radiofampeople);
                    break;
                case 21:
                    articleImage.setImageResource(evratix.android.activity.R.drawable.rementuijian);
                    break;
                case 1:
                    articleImage.setImageResource(evratix.android.activity.R.drawable.crishendu);
                    break;
                case 4:
                    articleImage.setImageResource(evratix.android.activity.R.drawable.meiyin);
                    break;

            }
        }
    }

    private void initListView() {
        // Runs during onCreate with the intent's sourceID. onNewIntent and onServiceConnected call
        // it again after the source changes.
        updateHeaderImage();
        waitingText = (TextView) findViewById(evratix.android.activity.R.id.net_list_waiting_text);
        articleListView = (ListView) findViewById(evratix.android.activity.R.id.online_second_listview);
        articleListView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Picks the list endpoint. -1 selects the hot-article list. Any ID above 4 is overridden to
     * LISTEN_ARTICLE_URL, so 22 gives LISTEN_ARTICLE_URL + "22", while 4 stays
     * ARTICLE_URL + "4".
     */
    private void getOnlineData() {
        // Hot list (-1) uses the fixed endpoint. Otherwise IDs 0–4 use ARTICLE_URL and larger IDs
        // use LISTEN_ARTICLE_URL.
        String url = "";
        if (sourceID != -1) {
            url = RadioHelper.ARTICLE_URL + sourceID;
        } else {
            url = "https://radio.example/Radio.svc/gethotarticle";
        }
        if (sourceID > 4) {
            url = RadioHelper.LISTEN_ARTICLE_URL + sourceID;
        }
        // The fetch runs outside this method; its result reaches messageHandler under
        // MSG_DATA_LOADED. Only the service-bound paths call this method.
        RadioHelper.startArticleListTask(messageHandler, url, MSG_DATA_LOADED);
    }

    /**
     * Returns one map per article, in list order. Keys hold the title, the category name of the
     * article's own source, the download URL without "?download", the original text and a start
     * position of "0". For example, "…/a.mp3?download" becomes "…/a.mp3".
     */
    private List<Map<String, String>> buildArticleMaps(ArrayList<Article> articles) {
        List<Map<String, String>> articleData = new ArrayList<Map<String, String>>();
        for (int i = 0; i < articles.size(); i++) {
            Map<String, String> article = new HashMap<String, String>();
            article.put("title", articles.get(i).getArticleTitle());
            article.put("sourceName", getSourceName(articles.get(i).getSourceID()));
            article.put("originalurl", articles.get(i).getDownloadUrl().replace("?download", ""));
            article.put("articletext", articles.get(i).getOriginalText());
            article.put("startPo", "0");
            articleData.add(article);
        }
        return articleData;
    }


    /**
     * Maps a RadioHelper category constant to its localized name; any other flag returns the empty
     * string.
     */
    private String getSourceName(int sourceFlag) {
        switch (sourceFlag) {
            case RadioHelper.CATEGORY_ECONOMIST:
                return getString(R.string.radioEconomist);
            case RadioHelper.CATEGORY_BUSINESS_ENGLISH:
                return getString(R.string.radioBusinessEnglish);
            case RadioHelper.CATEGORY_FAMOUS_SPEECH:
                return getString(R.string.radioFamousSpeech);
            case RadioHelper.CATEGORY_FAMOUS_PEOPLE:
                return getString(R.string.radioFamousPeople);
            case RadioHelper.CATEGORY_MEIYIN_MANSU:
                return getResources().getString(R.string.meiyinmansu);
            default:
                return "";
        }
    }

    private View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };
    /**
     * Shared by the search button and the play indicator. With no binder or in state 0 it shows a
     * hint toast; otherwise it opens the player screen.
     */
    private View.OnClickListener searchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (playService == null || playService.getState() == 0) {
                ToastUtil.showToast(getResources().getString(R.string.radioHint));
            } else {
                RadioHelper.openPlayActivity(OnlineArticleListActivity.this);
                UmengEvents.logEvent("IconButton", OnlineArticleListActivity.this, UmengEvents.radioIntoPlayPage);
            }
        }
    };

    /**
     * Tapping the row that is already current opens the player without resetting playback. That
     * requires a nonzero state, playback type 0, the same title and the same source. Any other row
     * loads the whole list at that position, sets the flag to sourceID, and opens PlayActivity
     * with listtype 0 and playtype 1.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (playService != null) {
                // articles is non-null here because rows exist only after MSG_DATA_LOADED has
                // filled both articles and the adapter.
                if (playService != null && playService.getState() != 0 && playService.getPlaybackType() == 0 && playService.getCurrentTitle().equals(articles.get(position).getArticleTitle()) && playService.getSourceFlag() == articles.get(position).getSourceID()) {
                    RadioHelper.openPlayActivity(OnlineArticleListActivity.this);
                } else {
                    Intent intent = new Intent(OnlineArticleListActivity.this, PlayActivity.class);
                    intent.putExtra("listtype", 0);
                    intent.putExtra("playtype", 1);
                    UmengEvents.logEvent("ArticleList", OnlineArticleListActivity.this, UmengEvents.radioItemProns);
                    playService.setPlayback(0, articles, position, sourceName);
                    playService.setSourceFlag(sourceID);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Only state 2 shows the animated indicator in place of the search button. Play-all is greyed
     * and disabled only in state 2 with play mode 0 on this page's source.
     */
    public void refreshPlayState() {
        if (playService != null) {
            if (playService.getState() == 2) {
                playIndicator.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
            } else {
                playIndicator.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
            }
            int playModel = RadioHelper.getPlayMode(this);
            if (playService.getState() == 2 && playModel == 0
                    && playService.getSourceFlag() == sourceID) {
                playAllLayout.setEnabled(false);
                playAllTitle.setTextColor(getResources().getColor(R.color.gray));
            } else {
                playAllLayout.setEnabled(true);
                playAllTitle.setTextColor(getResources().getColor(R.color.bingradio_articletopcolor));
            }
        } else {
            // Not yet bound: MSG_REFRESH is posted after 1500 ms and calls back into this method,
            // which repeats until the binder arrives.
            Message refreshMsg = Message.obtain();
            refreshMsg.what = MSG_REFRESH;
            messageHandler.sendMessageDelayed(refreshMsg, 1500);
        }
    }

    /**
     * The base class keeps only a weak reference to the activity. This subclass is an anonymous
     * inner class, so it refers to the activity directly.
     */
    private ActivityHandler messageHandler = new ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ERROR:
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(OnlineArticleListActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    break;
                case MSG_DATA_LOADED:
                    articles = (ArrayList<Article>) msg.obj;
                    articleData = buildArticleMaps(articles);
                    articleNumber.setText(String.format(getResources().getString(R.string.bing_radio_articlenum), articleData.size() + ""));
                    // Stores "0" under radioIndicatorKey each time a list finishes loading.
                    PreferenceStore.getInstance(OnlineArticleListActivity.this).putString(AppConfig.radioIndicatorKey, "0");
                    waitingText.setVisibility(View.GONE);
                    // The first load creates the adapter and attaches it to the list. Later loads,
                    // for example after onNewIntent, swap the rows into the same adapter.
                    if (articleAdapter == null) {
                        articleAdapter = new MapListAdapter(OnlineArticleListActivity.this, articleData, new MapListAdapter.DownloadCallback() {
                            @Override
                            public void onDownloadRequested() {
                                // Downloads from a row go through the storage permission flow
                                // below.
                                requestStoragePermission();
                            }
                        });
                        // getOnlineData is only called once bound, so the service is normally
                        // present when this runs.
                        if (playService != null)
                            articleAdapter.setService(playService);

                        articleListView.setAdapter(articleAdapter);
                    } else {
                        articleAdapter.setRows(articleData);
                        articleAdapter.notifyDataSetChanged();
                    }
                    if (playService != null && playService.getState() != 0) {
                        RadioHelper.scrollToTitle(articleData, playService.getCurrentTitle(), articleListView);
                    }
                    break;
                case MSG_REFRESH:
                    refreshPlayState();
                    if (articleAdapter != null)
                        articleAdapter.notifyDataSetChanged();
                    break;
                // Codes 99 and 100 refresh play state now and again after 1500 ms, which also
                // redraws the adapter through MSG_REFRESH.
                case 99:
                case 100:
                    refreshPlayState();
                    Message refreshMsg = Message.obtain();
                    refreshMsg.what = MSG_REFRESH;
                    messageHandler.sendMessageDelayed(refreshMsg, 1500);
                    break;
                case 98:
                    if (articleAdapter != null)
                        articleAdapter.notifyDataSetInvalidated();
                    break;
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playService = ((Radioservice.PlayerBinder) service);
            playService.setHandler(messageHandler);
            // Only when no name came from the intent does the page adopt the service's current
            // source.
            if (TextUtils.isEmpty(sourceName)) {
                sourceID = playService.getSourceFlag();
                updateSourceName();
                recodeTitle.setText(sourceName);
                articleTitle.setText(sourceName);
                updateHeaderImage();
            }

            // Each new connection reloads the list for the current sourceID.
            getOnlineData();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * The weak reference lets the activity be collected while messages are still queued. This base
     * handleMessage only looks up that reference.
     */
    static class ActivityHandler extends Handler {

        WeakReference<OnlineArticleListActivity> activityRef;

        ActivityHandler(OnlineArticleListActivity activity) {
            activityRef = new WeakReference<OnlineArticleListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OnlineArticleListActivity activity = activityRef.get();
            if (activity == null) return;

        }

    }

    // PermissionsDispatcher
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        // The adapter's download callback routes here. StoragePermissions decides whether to ask,
        // show the rationale or report denial through the annotated methods below.
        StoragePermissions.requestStoragePermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so StoragePermissions can route it to the granted, denied or
        // never-ask method.
        StoragePermissions.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Positive button resumes the pending request through request.proceed(); negative only closes
     * the dialog, leaving the request unanswered.
     */
    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showPermissionRationale(final PermissionRequest request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("申请存储权限");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shows a short toast that downloads may fail without storage access.
     */
    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onStoragePermissionDenied() {
        Toast.makeText(this, "申请权限被拒绝,可能导致无法下载文件", Toast.LENGTH_SHORT).show();
    }

    /**
     * After "never ask again" the system dialog no longer appears, so the positive button opens
     * the app's permission settings through PermissionHelper instead.
     */
    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onStoragePermissionNeverAsk() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(" 为确保能够正常下载文件,请前往app设置界面打开存储权限");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionHelper.openMiuiPermissionSettings((Context) OnlineArticleListActivity.this);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onStoragePermissionGranted() {

    }
}

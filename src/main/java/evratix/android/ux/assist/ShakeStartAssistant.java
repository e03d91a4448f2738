/*
 * Launches a study screen with randomly chosen content: a built-in wordlist, a flashcard session
 * with a random target, a word-challenge or oral-English pool at a random level, or a radio
 * article list. The wordlist and flashcard paths load the notebook on a worker thread and start
 * activities with FLAG_ACTIVITY_NEW_TASK, so the context need not be an activity. The radio path
 * binds Radioservice and fetches articles on a worker thread. It then posts to mHandler, which
 * uses the binder captured by conn to set playback and then unbinds. Every random index is drawn
 * with a bound equal to the length of the array it indexes.
 */
package evratix.android.ux.assist;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import evratix.android.flashcard.activity.FlashCardDoingActivity;
import evratix.android.flashcard.data.FlashCardProxy;
import evratix.android.module.radio.activity.PlayActivity;
import evratix.android.module.radio.datamodel.Article;
import evratix.android.module.radio.service.Radioservice;
import com.garvirex.bingradio.tools.HttpUtil;
import evratix.android.module.wordchallenge.data.PoolEntry;
import evratix.android.module.wordchallenge.data.QuestionsParser;
import evratix.android.module.wordchallenge.data.WordChallengeManager;
import evratix.android.wordlist.WordListProxy;
import evratix.android.wordlist.WordListStorage;
import evratix.android.wordlist.activity.WordlistDetailedpageActivity;

import java.util.ArrayList;
import java.util.Random;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ShakeStartAssistant {
    private Context mContext;
    /**
     * Set only in conn's onServiceConnected and null until then; mHandler skips playback while it
     * is still null.
     */
    private Radioservice.PlayerBinder binder;
    /**
     * Written by the radio worker thread and read later on mHandler's thread when the message
     * arrives.
     */
    private ArrayList<Article> mLists;
    /**
     * Both timeouts are in milliseconds (15 s to connect, 20 s per socket read) and are applied by
     * initRadioClient.
     */
    private static final int timeoutConnection = 15000;
    private static final int timeoutSocket = 20000;
    private String[] mOralEnglishLevel = {"小学", "中学", "大学", "达人", "情感", "TongueTwister"};
    private String[] mChallengeLevel = {"英语达人", "考研", "CET4", "CET6", "高考"};
    private String[] mRadioType = {"CRI深度报道", "CRI每日新闻", "美音慢速英语"};
    /**
     * Flashcard target counts; startRandomFlashcard picks one with nextInt(3), giving 10, 20 or
     * 30.
     */
    private int[] mTargetNewWordNum = {10, 20, 30};
    /**
     * Parallel to mRadioType: index i's ID is appended to the article URL, and mRadioType[i]
     * becomes the playback title; for example, index 2 fetches with ID 4.
     */
    private int[] mRadioID = {1, 2, 4};

    public ShakeStartAssistant(Context context) {
        mContext = context;
    }
    /**
     * Exposes the connection so a caller can unbind it as well.
     */
    public ServiceConnection getConn(){
        return conn;
    }


    /**
     * The built-in notebook collection must be non-empty, because nextInt needs a positive bound;
     * all work, including the activity launch, runs on the new thread.
     */
    public void startRandomWordlist(final ProgressDialog dialog){
        Thread thread = new Thread(new Runnable(){
            public void run() {
                WordListProxy mProxy = WordListProxy.getInstance(mContext);
                Random random = new Random();
                int Num = random.nextInt(mProxy.getBuildinNotebookCollection().size());
                String guid = mProxy.getBuildinNotebookCollection().get(Num).getGUID();
                // The cached buildinbook is reused when its GUID matches the pick, ignoring case,
                // and is otherwise reloaded from XML; lastnotebook is then pointed at the same
                // book.
                if (mProxy.buildinbook == null || !mProxy.buildinbook.getGUID().equalsIgnoreCase(guid))
                    mProxy.buildinbook = WordListStorage.getBuildinNotebookFromXML(guid, mContext);
                mProxy.lastnotebook = mProxy.buildinbook;
                dialog.dismiss();
                Intent intent = new Intent(mContext, WordlistDetailedpageActivity.class);
                // The "IsBuiltIn" extra is set to true for the detail page.
                intent.putExtra("IsBuiltIn", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        thread.start();
    }



    public void startRandomFlashcard(final ProgressDialog dialog) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final WordListProxy mProxy = WordListProxy.getInstance(mContext);
                Random random = new Random();
                int Num = random.nextInt(mProxy.getBuildinNotebookCollection().size());
                // The value is 0 to 2 and indexes mTargetNewWordNum.
                int targetNum = random.nextInt(3);
                final String guid = mProxy.getBuildinNotebookCollection().get(Num).getGUID();
                if (mProxy.buildinbook == null || !mProxy.buildinbook.getGUID().equalsIgnoreCase(guid))
                    mProxy.buildinbook = WordListStorage.getBuildinNotebookFromXML(guid, mContext);
                mProxy.lastnotebook = mProxy.buildinbook;
                // The proxy is built for the loaded book before the emptiness check, and the
                // dialog is dismissed whichever branch follows.
                final FlashCardProxy flashCardProxy = FlashCardProxy.getInstance(mProxy.buildinbook, mContext);
                dialog.dismiss();
                // Flashcards start only when the book has at least one word. The learnt count is
                // reset to 0, and the target count is set through the no-argument getInstance.
                if (mProxy.buildinbook != null && mProxy.buildinbook.Words != null && mProxy.buildinbook.Words.size() > 0) {
                    flashCardProxy.setLearntNewWordNum(0);
                    FlashCardProxy mFlashCardProxy = FlashCardProxy.getInstance();
                    mFlashCardProxy.setTargetNewWordNum(mTargetNewWordNum[targetNum]);
                    Intent intent = new Intent(mContext, FlashCardDoingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else {
                    // Toasts must be shown from a thread with a looper
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Toast.makeText(mContext, "亲！该生词本是空的哦！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Replaces the static HttpUtil.client with a fresh client using the connection and socket
     * timeouts; startRandomBingRadio calls this before each fetch.
     */
    private void initRadioClient() {
        BasicHttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        // 设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        HttpUtil.client = new DefaultHttpClient(httpParameters);
    }

    /**
     * Picks one of five challenge level names at random and asks the manager to load questions for
     * that pool. The callback ignores a null response, reports an error for an empty question
     * list, and otherwise starts the questions screen by action string.
     */
    public void startRandomWordChallenge(){
        final WordChallengeManager proxy = WordChallengeManager.getInstance(mContext);
        PoolEntry mPool = new PoolEntry();
        Random random = new Random();
        int randomNum = random.nextInt(5);
        mPool.name = mChallengeLevel[randomNum];
        proxy.loadQuestions(new WordChallengeManager.QuestionsCallback() {

            @Override
            public void onQuestions(QuestionsParser response) {
                if (response != null) {
                    if (response.questions.size() == 0) {
                        proxy.showError("get questions error.");
                    } else {
                        Intent intent = new Intent("valnevia.android.action.WordChallenge.questions");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
            }
        }, mPool);
    }

    /**
     * Same flow as startRandomWordChallenge, but with six oral-English levels and the pool type
     * set to "QPT_OralEnglish", and it opens the spoken-language questions action.
     */
    public void startRandomOralEnglish(){
        final WordChallengeManager proxy = WordChallengeManager.getInstance(mContext);
        PoolEntry mPool = new PoolEntry();
        Random random = new Random();
        int randomLevel = random.nextInt(6);
        mPool.name = mOralEnglishLevel[randomLevel];
        mPool.poolType = "QPT_OralEnglish";
        proxy.loadQuestions(new WordChallengeManager.QuestionsCallback() {

            @Override
            public void onQuestions(QuestionsParser response) {
                if (response != null) {
                    if (response.questions.size() == 0) {
                        proxy.showError("get questions error.");
                    } else {
                        Intent intent = new Intent("valnevia.android.action.spockenlanguage.questions");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
            }
        }, mPool);
    }

    public void startRandomBingRadio(){
        initRadioClient();
        Intent service = new Intent(mContext, Radioservice.class);
        // The bind result is kept; if binding could not start, the worker still fetches but then
        // sends the error message (what = 1) instead of starting playback.
        final boolean isBind = mContext.bindService(service, conn, Context.BIND_AUTO_CREATE);
        Random random = new Random();
        // position is 0 to 2 and indexes both mRadioID and mRadioType.
        final int position = random.nextInt(3);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // A failed fetch sends the error message and returns, so mHandler never sees
                    // what = 0 for that attempt.
                    mLists = HttpUtil.getHttpRequest(HttpUtil.articleURL + mRadioID[position], HttpUtil.TYPE_ARTICLE);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(1);
                    e.printStackTrace();
                    return;
                }
                if (isBind) {
                    // The chosen source index travels in arg1, so the handler can look up the
                    // title with the same index used for the URL.
                    mHandler.sendMessage(mHandler.obtainMessage(0, position, 0));
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        }).start();

    }
    /**
     * Only captures the binder on connect; disconnects are ignored.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (Radioservice.PlayerBinder) service;
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this assistant, so
     * that thread must have one; messages from the radio worker run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (binder != null) {
                    Random random = new Random();
                    int sourceNum = msg.arg1;
                    // A random article position from 0 to 49 is passed to setPlayback along with
                    // the fetched list and the source title.
                    int position = random.nextInt(50);
                    Intent intent = new Intent(mContext, PlayActivity.class);
                    intent.putExtra("listtype", 0);
                    intent.putExtra("playtype", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("titlename", mRadioType[sourceNum]);
                    mContext.startActivity(intent);
                    binder.setPlayback(0, mLists, position, mRadioType[sourceNum]);
                    binder.setSourceFlag(1);
                }
                // Unbinding runs after every success message, even when the binder was still null
                // and playback was skipped; if unbinding throws, the error toast is shown instead.
                try {
                    mContext.unbindService(conn);
                } catch (Exception e) {
                    Toast.makeText(mContext, "开启服务错误", Toast.LENGTH_SHORT).show();
                }
            }
            // what = 1 means either the fetch failed or the bind did not start.
            if (msg.what == 1) {
                Toast.makeText(mContext, "开启服务错误", Toast.LENGTH_SHORT).show();
            }
        }

    };

}

/*
 * Runs once per process before any screen exists. It stores the application where static callers
 * can reach it and sets the five translucent-status flags from the API level. It then has
 * AppInitializer set up settings and stores, fetches the share API and registers its listener.
 * Last, it wires the shared listener objects so that requests raised on other screens start
 * activities from the application context. Because those starts come from outside any activity,
 * every intent built here carries FLAG_ACTIVITY_NEW_TASK. The network request queue is not made at
 * start; it is created on first use and shared by all callers.
 */
package evratix.android.activity;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.umeng.socialize.UMShareAPI;
import com.vincestyling.netroid.RequestQueue;

import evratix.android.utility.AppInitializer;
import evratix.android.utility.ComponentCommunicationUtility;
import evratix.android.utility.ListenerHub;
import evratix.android.ux.assist.ShakeStartAssistant;
import evratix.android.utility.ShareHelper;

/**
 * The application class named in the manifest. At start it loads the settings and sets up the
 * shared stores (AppInitializer) and the share API. It keeps the single application instance for
 * the code that has no context at hand, the activity that is in front, and whether the status bar
 * can be drawn over (translucent status bar, API 19 and later).
 */
public class BingDictionaryApplication extends Application {

    /**
     * Set in onCreate before any other setup, and never cleared. getInstance, getAppContext and
     * getContext all return it, so they give null only when called before onCreate.
     */
    private static BingDictionaryApplication instance;

    /** The activity in front, set by the activities that the share and sign-in code needs. */
    public static Activity currentActivity;
    /** The activity last passed to setCurrentActivity; currentActivity holds the same unless a screen sets it directly. */
    public static Activity registeredActivity;

    /**
     * True when the status bar can be made translucent (API 19 and later). The screens read it
     * under several names; all of them hold the same value.
     */
    public static boolean immersiveStatusBar;
    public static boolean isImmersive;
    public static boolean useTranslucentStatus;
    public static boolean statusBarTintEnabled;
    public static boolean supportsStatusBarTint;

    /** The share and social sign-in API, made when the application starts. */
    public static UMShareAPI shareApi;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that the initializers called below already find the static getters
        // returning this application.
        instance = this;
        // KITKAT is API 19. On an API 18 device every flag below is false; on API 19 or later
        // every one is true.
        boolean translucent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        immersiveStatusBar = translucent;
        isImmersive = translucent;
        useTranslucentStatus = translucent;
        statusBarTintEnabled = translucent;
        supportsStatusBarTint = translucent;
        // Runs after the flags are set and before the share API is fetched, so setup code can
        // already read the flags but not shareApi.
        AppInitializer.initializeApp(this);
        shareApi = UMShareAPI.get(this);
        ShareHelper.initShareListener();
        registerComponentListeners();
    }

    /**
     * Answers the requests of the shake screen, the settings hub's sign-in and the older word list,
     * flash card and challenge screens (ComponentCommunicationUtility): the shake starts a learning
     * module, sign-in opens the word lists with a sync, a head word opens its look-up; a word tapped
     * in a word list or a round's word list (ListenerHub) opens its result page.
     */
    private void registerComponentListeners() {
        // One assistant serves all five shake requests, and it is built with the application, not
        // an activity, as its context.
        final ShakeStartAssistant shake = new ShakeStartAssistant(this);
        final ComponentCommunicationUtility listeners = ComponentCommunicationUtility.getInstance();
        // The word list and flash card requests pass the caller's progress dialog unchanged to the
        // assistant. The challenge, radio and oral requests pass none.
        listeners.onShakingWordNote = new ComponentCommunicationUtility.OnShakingWordNote() {
            public void shakingWordNote(ProgressDialog dialog) { shake.startRandomWordlist(dialog); }
        };
        listeners.onShakingReciteWord = new ComponentCommunicationUtility.OnShakingReciteWord() {
            public void shakingReciteWord(ProgressDialog dialog) { shake.startRandomFlashcard(dialog); }
        };
        listeners.onShakingChallenge = new ComponentCommunicationUtility.OnShakingChallenge() {
            public void shakingChallenge() { shake.startRandomWordChallenge(); }
        };
        listeners.onShakingRadio = new ComponentCommunicationUtility.OnShakingRadio() {
            public void shakingRadio() { shake.startRandomBingRadio(); }
        };
        listeners.onShakingOral = new ComponentCommunicationUtility.OnShakingOral() {
            public void shakingOral() { shake.startRandomOralEnglish(); }
        };
        listeners.onStartWordlistActivityWithSync = new ComponentCommunicationUtility.OnStartWordlistActivityWithSync() {
            public void StartWordlistActivityWithSync() {
                // The sync extra is the string "true", not a boolean. The new-task flag is needed
                // because the start comes from the application context.
                startActivity(new Intent(BingDictionaryApplication.this, WordlistHomepageActivity.class)
                        .putExtra("sync", "true").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
        listeners.onActivityLaunch = new ComponentCommunicationUtility.OnActivityLaunch() {
            public void ActivityLaunchEvent(String headword) {
                // The head word goes in under the "query" key exactly as given. A null head word
                // is passed on as it is.
                startActivity(new Intent(BingDictionaryApplication.this, LEXSecondaryActivity.class)
                        .putExtra("query", headword).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
        ListenerHub hub = ListenerHub.getInstance();
        // Both hub listeners ignore the source argument and go through onActivityLaunch. Replacing
        // that listener therefore also changes where word taps in the lists lead.
        hub.wordLookupListener = new ListenerHub.WordLookupListener() {
            public void onLookup(String word, String source) { listeners.onActivityLaunch.ActivityLaunchEvent(word); }
        };
        hub.searchListener = new ListenerHub.SearchListener() {
            public void search(String word, String source) { listeners.onActivityLaunch.ActivityLaunchEvent(word); }
        };
    }

    private static RequestQueue requestQueue;

    /** The one Netroid request queue (four threads), made on first use. */
    public static synchronized RequestQueue getRequestQueue() {
        // Synchronized on the class, so the queue is created once even when several threads ask at
        // the same time. Every later call returns that same queue.
        if (requestQueue == null) {
            requestQueue = new RequestQueue(4);
        }
        return requestQueue;
    }

    /**
     * Instance accessor for the static shareApi; it returns null before onCreate has assigned it.
     */
    public UMShareAPI getShareApi() {
        return shareApi;
    }

    public static BingDictionaryApplication getInstance() {
        return instance;
    }

    /**
     * Returns the same object as getInstance, typed as Context.
     */
    public static Context getAppContext() {
        return instance;
    }

    /**
     * Identical to getAppContext; both names return the stored application.
     */
    public static Context getContext() {
        return instance;
    }

    /**
     * Writes both fields to the same activity. A screen that writes currentActivity directly
     * leaves registeredActivity on the earlier one.
     */
    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
        registeredActivity = activity;
    }

    /**
     * Only forwards to setCurrentActivity, so both fields change.
     */
    public static void registerActivity(Activity activity) {
        setCurrentActivity(activity);
    }
}

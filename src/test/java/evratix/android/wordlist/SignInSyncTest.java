/*
 * Tests the word list's sign-in and notebook sync against the stub server under Robolectric.
 * Before each test setUp resets the word list singletons and installs every stub. A test seeds
 * state locally or in the cloud, then starts a sync. Local seeds are collect,
 * LoginManager.setSignedInUser, or notebook files in the temp word list or drive folder. Cloud
 * seeds are notebook XML posted to the sync stub's update endpoint. A sync starts from the home
 * screen's button or directly on NotebookSyncManager, SyncController or SyncProxy.
 * WordListTestSupport.waitFor then polls until the expected state appears, and defaultWords reads
 * back the stored default notebook for most checks.
 */
package evratix.android.wordlist;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import evratix.android.activity.R;
import evratix.android.activity.WordlistHomepageActivity;
import evratix.android.module.login.activity.loginActivity;
import evratix.android.module.login.model.LoginManager;
import evratix.android.query.callback.CollectCallback;
import evratix.android.utility.AppConfig;
import evratix.android.utility.DateUtil;
import evratix.android.utility.HttpUtil;
import evratix.android.utility.NotebookXmlCodec;
import evratix.android.utility.TextUtil;
import evratix.android.widget.NotebookManager;
import evratix.android.widget.NotebookSyncManager;
import evratix.android.widget.SyncController;
import evratix.android.widget.WordListManager;
import evratix.android.wordlist.parser.NotebookParser;
import stubserver.AllStubs;
import stubserver.NotebookSyncStub;
import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordTestUnit;
import valnevia.android.wordlist.obj.WordUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in and cloud sync: the sync button of the word list asks for a sign-in first; after the
 * Microsoft account sign-in (a local user) the notebooks sync with the notebook service, and a word
 * that another device added to the cloud copy arrives with the next sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInSyncTest {
    /**
     * The id LoginManager must hold after the live-id sign-in, and the key under which
     * NotebookSyncStub keeps this user's cloud notebooks.
     */
    private static final String USER = "local-msa";

    @Before
    public void setUp() throws Exception {
        WordListTestSupport.resetSingletons();
        AllStubs.install();
    }

    @Test
    public void signInThenSyncSendsTheListAndBringsBackCloudWords() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The word is put in the default notebook before the screen opens, so the first sync has a
        // local word to upload.
        collect(app, "lighthouse");

        Intent home = new Intent(app, WordlistHomepageActivity.class).putExtra("NB_Type", 1);
        WordlistHomepageActivity homeScreen = Robolectric.buildActivity(WordlistHomepageActivity.class, home).setup().get();
        // With nobody signed in, the sync button starts the login screen for a result instead of
        // syncing.
        homeScreen.findViewById(R.id.wordlist_sync).performClick();
        // The captured intent is fed into a real login activity below, so the sign-in runs with
        // whatever extras the home screen sent.
        Intent login = shadowOf(homeScreen).getNextStartedActivityForResult().intent;
        assertEquals(loginActivity.class.getName(), login.getComponent().getClassName());

        Activity loginScreen = Robolectric.buildActivity(loginActivity.class, login).setup().get();
        // Clicking the live-id view performs the sign-in against the stubs; the first wait only
        // passes once LoginManager reports USER.
        loginScreen.findViewById(R.id.view_socialloginview_liveid).performClick();
        WordListTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return USER.equals(LoginManager.getInstance(app).getUserId());
            }
        });
        // The sign-in starts a sync: the cloud gets the local word, the app gets the cloud's words.
        WordListTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both directions are checked at once. lighthouse must reach the user's notebook
                // 1000 in the stub, and voyage, which no step here adds locally, must come down
                // into the default notebook.
                return NotebookSyncStub.words(USER, "1000").containsKey("lighthouse")
                        && defaultWords(app).contains("voyage");
            }
        });

        // Another device adds a word to the cloud copy; the next sync brings it.
        NotebookUnit other = new NotebookUnit("1000", "生词本", false, false, false, 0);
        List<WordUnit> added = new ArrayList<WordUnit>();
        // GUID 1000 matches the dictTableID of the post below, so the stub files compass under the
        // user's default notebook.
        WordUnit compass = NotebookManager.getInstance(app).newWord("compass");
        // a minute later: the sync compares times to the second, and the first sync may end in this second
        compass.setLastModefiedTime(System.currentTimeMillis() + 60000);
        added.add(compass);
        other.setWords(added);
        // Data is URL-encoded notebook XML, and method=updateWord with the user id writes it into
        // the stub's cloud copy without going through any screen.
        HttpUtil.securePostForText("https://notebook-sync.example/FreshWords/Update", "userID=" + USER
                + "&method=updateWord&dictTableID=1000&Data=" + TextUtil.urlEncode(NotebookXmlCodec.toXml(other)), null);
        // Not stored locally yet, so only the sync started next can bring compass in.
        assertFalse(defaultWords(app).contains("compass"));
        homeScreen.findViewById(R.id.wordlist_sync).performClick();
        WordListTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return defaultWords(app).contains("compass");
            }
        });
        // The second sync must keep the earlier words. harbour is also expected, and since nothing
        // here adds it, it can only come from the cloud data.
        assertTrue(defaultWords(app).containsAll(java.util.Arrays.asList("lighthouse", "harbour", "voyage")));
        // A cloud word keeps the time of its last change, which the list's time orders use.
        NotebookManager manager = NotebookManager.getInstance(app);
        // Only voyage is checked. Its stored time must equal the cloud's UTC timestamp as parsed
        // by DateUtil, not the moment of the sync.
        for (WordUnit w : manager.loadNotebook(manager.getDefaultGuid()).getWords()) {
            if (w.getHeadWord().equals("voyage")) {
                assertEquals(DateUtil.parseUtcTimestamp("2026-01-06T09:30:00"), w.getLastModefiedTime().longValue());
            }
        }
    }

    @Test
    public void syncOfASignedInUserEndsWithItsSuccessMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // signed in in an earlier session
        LoginManager.getInstance(app).setSignedInUser(USER, "Local User");
        Intent home = new Intent(app, WordlistHomepageActivity.class).putExtra("NB_Type", 1);
        WordlistHomepageActivity homeScreen = Robolectric.buildActivity(WordlistHomepageActivity.class, home).setup().get();
        homeScreen.findViewById(R.id.wordlist_sync).performClick();
        // the success message waits for the notebook sync and both sentence-book syncs
        final String done = "同步成功";
        // Polls until the latest toast is the success text. The sync button must then be visible
        // again.
        WordListTestSupport.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, homeScreen.findViewById(R.id.wordlist_sync).getVisibility());
    }

    /** A cloud word that carries a test result from another device is stored with the sync. */
    @Test
    public void aCloudWordWithATestResultArrivesWithTheSync() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        LoginManager.getInstance(app).setSignedInUser(USER, "Local User");
        NotebookUnit other = new NotebookUnit("1000", "生词本", false, false, false, 0);
        WordUnit sextant = NotebookManager.getInstance(app).newWord("sextant");
        // The test entry travels inside the same posted XML. The check is only that the word still
        // reaches the default notebook with it attached.
        sextant.getWordTestList().add(new WordTestUnit("六分仪|罗盘", "六分仪", "En2Cn"));
        other.setWords(new ArrayList<WordUnit>(java.util.Collections.singletonList(sextant)));
        HttpUtil.securePostForText("https://notebook-sync.example/FreshWords/Update", "userID=" + USER
                + "&method=updateWord&dictTableID=1000&Data=" + TextUtil.urlEncode(NotebookXmlCodec.toXml(other)), null);

        Intent home = new Intent(app, WordlistHomepageActivity.class).putExtra("NB_Type", 1);
        WordlistHomepageActivity homeScreen = Robolectric.buildActivity(WordlistHomepageActivity.class, home).setup().get();
        homeScreen.findViewById(R.id.wordlist_sync).performClick();
        WordListTestSupport.waitFor(() -> defaultWords(app).contains("sextant"));
    }

    @Test
    public void withoutNetworkTheSyncButtonNeitherSignsInNorSyncs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cleared before the screen is built. The click must then show the
        // no-network toast, start no activity at all (so no login either), and leave the progress
        // view GONE.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Intent home = new Intent(app, WordlistHomepageActivity.class).putExtra("NB_Type", 1);
        WordlistHomepageActivity homeScreen = Robolectric.buildActivity(WordlistHomepageActivity.class, home).setup().get();
        homeScreen.findViewById(R.id.wordlist_sync).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("网络不可用，请检查网络后再试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(homeScreen).getNextStartedActivity());
        assertEquals(View.GONE, homeScreen.findViewById(R.id.wordlist_progress).getVisibility());
    }

    /** A sync on the shared instance, which has no handler, ends at the notebook folder. */
    @Test
    public void aSyncWithoutAHandlerEndsAtTheNotebookFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The drive's notebook folder exists before the sync starts.
        new File(app.getFilesDir(), "live-drive/Documents/BingDictionary").mkdirs();
        WordlistHomepageActivity home = Robolectric.buildActivity(WordlistHomepageActivity.class).setup().get();
        NotebookSyncManager.getInstance(home, true).startSync();
        shadowOf(Looper.getMainLooper()).idle();
        // With the looper idle, isSyncing must be false, so the sync has not been left running.
        assertFalse(NotebookSyncManager.getInstance(home).isSyncing());
    }

    /** A notebook whose file can't be written is reported once and not uploaded. */
    @Test
    public void aNotebookThatCannotBeWrittenIsNotUploaded() throws Exception {
        // Every msg.what the manager sends to the handler below, in arrival order.
        final List<Integer> codes = new ArrayList<Integer>();
        WordlistHomepageActivity home = Robolectric.buildActivity(WordlistHomepageActivity.class).setup().get();
        NotebookSyncManager sync = new NotebookSyncManager(home, new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        });
        sync.startSync();
        // The export is run only once 5 has arrived, so the blocking folder is placed after the
        // sync has got that far.
        WordListTestSupport.waitFor(() -> codes.contains(5));
        // a folder stands where the default notebook's file goes
        File blocker = new File(AppConfig.Paths.tempWordListDir, "1000/old");
        // mkdirs also creates the 1000 parent.
        blocker.mkdirs();
        sync.exportNotebooks();
        shadowOf(Looper.getMainLooper()).idle();
        // Both folders are removed for the following tests. File.delete on the parent succeeds
        // only because the child was deleted first and the parent is then empty.
        blocker.delete();
        blocker.getParentFile().delete();
        // the write's failure only; an upload of the missing file would fail and post 14 again
        assertEquals(1, java.util.Collections.frequency(codes, 14));
    }

    /** A notebook that another device deleted after its last change here leaves the list. */
    @Test
    public void aNewerCloudDeletionTakesTheNotebookOffTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotebookManager manager = NotebookManager.getInstance(app);
        // The notebook first exists locally as not deleted. The file written below has the same
        // GUID, deleted true, and a time one minute ahead, so the cloud side is the newer one.
        manager.addNotebook(new NotebookUnit("trip", "Trip", false, false, false, 0));
        NotebookUnit deleted = new NotebookUnit("trip", "Trip", true, false, false, 0);
        deleted.setLastModifiedTime(System.currentTimeMillis() + 60000);
        File dir = new File(AppConfig.Paths.tempWordListDir);
        dir.mkdirs();
        // The file is named after the GUID in tempWordListDir. After mergeLocalNotebooks no
        // notebook with GUID trip may remain.
        java.nio.file.Files.write(new File(dir, "trip").toPath(), NotebookXmlCodec.toXml(deleted).getBytes("utf-8"));
        WordlistHomepageActivity home = Robolectric.buildActivity(WordlistHomepageActivity.class).setup().get();
        new NotebookSyncManager(home, new Handler(Looper.getMainLooper())).mergeLocalNotebooks();
        for (NotebookUnit nb : manager.getNotebooks()) assertFalse(nb.getGUID().equals("trip"));
    }

    /** The cloud drive's notebook sync runs through its download, merge and upload steps. */
    @Test
    public void theCloudDriveNotebookSyncSucceeds() throws Exception {
        // Only success and error are recorded. waitFor stops at the first event, and the list must
        // then be exactly one success, so an error, or a second event before the check, fails the
        // test.
        final List<String> events = new ArrayList<String>();
        WordlistHomepageActivity home = Robolectric.buildActivity(WordlistHomepageActivity.class).setup().get();
        new SyncController(home).startSync(new SyncController.SyncListener() {
            public void onConnected() {
            }

            public void onSuccess() {
                events.add("success");
            }

            public void onError() {
                events.add("error");
            }

            public void onCancelled() {
            }
        });
        WordListTestSupport.waitFor(() -> !events.isEmpty());
        assertEquals("[success]", events.toString());
    }

    /** The older word list's sync takes a notebook that another device deleted later off the list. */
    @Test
    public void theOlderSyncTakesANewerCloudDeletionOffTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Same deletion case through WordListProxy and SyncProxy. The notebook is serialised with
        // NotebookParser and written to the drive folder under the files directory, not to
        // tempWordListDir.
        WordListProxy proxy = WordListProxy.getInstance(app);
        proxy.AddNotebook(new NotebookUnit("trip", "Trip", false, false, false, 0));
        NotebookUnit deleted = new NotebookUnit("trip", "Trip", true, false, false, 0);
        deleted.setLastModifiedTime(System.currentTimeMillis() + 60000);
        File dir = new File(app.getFilesDir(), "live-drive/Documents/BingDictionary");
        dir.mkdirs();
        java.nio.file.Files.write(new File(dir, "trip").toPath(), NotebookParser.getXMLfromNotebook(deleted).getBytes("utf-8"));
        final List<Boolean> done = new ArrayList<Boolean>();
        valnevia.android.wordlist.sync.SyncProxy sync = valnevia.android.wordlist.sync.SyncProxy.getInstance();
        // The completion callback's flag is collected, and the list must be exactly one true
        // before the notebook list is checked.
        sync.syncCompletedCallback = done::add;
        sync.startSync();
        WordListTestSupport.waitFor(() -> !done.isEmpty());
        assertEquals("[true]", done.toString());
        for (NotebookUnit nb : proxy.getUserNotebookCollection()) assertFalse(nb.getGUID().equals("trip"));
    }

    static void collect(Application app, String word) {
        // The callback ignores the selection flag, a new unattached View serves as the clicked
        // view, and both phonetics are empty.
        new WordListManager(app, new CollectCallback() {
            @Override
            public void onCollect(boolean isSelected) {
            }
        }).collectWithUsUkPhonetics(new View(app), word, "", "");
    }

    /** The head words of the stored default notebook that are not marked deleted. */
    static List<String> defaultWords(Application app) {
        NotebookManager manager = NotebookManager.getInstance(app);
        List<String> out = new ArrayList<String>();
        NotebookUnit nb = manager.loadNotebook(manager.getDefaultGuid());
        // Returns an empty list when the default notebook can't be loaded, so a waiting condition
        // keeps polling instead of throwing.
        if (nb == null) return out;
        for (WordUnit w : nb.getWords()) {
            // Words flagged deleted are left out, so a word removed by a sync drops out of the
            // checks.
            if (!w.isDeletedFlag()) out.add(w.getHeadWord());
        }
        return out;
    }
}

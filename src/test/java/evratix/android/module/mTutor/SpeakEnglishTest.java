/*
 * Tests the speak-English tutor screen. One test resolves the screen from its intent action and
 * checks its header and loaded lesson page. It then makes the page's sign-in request through the
 * JavaScript bridge while a wrapping ProxySelector counts sign-in connections opened on the main
 * thread. The other test starts a recording through the bridge, destroys the screen, and checks
 * that the recorder can start again. setUp installs the stubs and sets the app context and the
 * preference store as app start does.
 */
package evratix.android.module.mTutor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import evratix.android.activity.R;
import evratix.android.module.mTutor.Activity.SpeakEnglishActivity;
import evratix.android.module.oralenglish.recorder.AudioRecorder;
import evratix.android.module.oralenglish.recorder.RecordResultCode;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.utility.AppConfig;
import evratix.android.utility.AppContextHolder;
import stubserver.AllStubs;
import stubserver.ConversationStub;

import static evratix.android.ScreenSteps.clearMicrophone;
import static evratix.android.ScreenSteps.useToneMicrophone;
import static evratix.android.ScreenSteps.waitOnLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The speak-English tutor as the learning tab opens it (by its action): the lesson page loads, and
 * the page's sign-in request through the bridge signs the device in at the tutor stub
 * (stubserver.ConversationStub).
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakEnglishTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AllStubs.install();
        app = RuntimeEnvironment.getApplication();
        // what the app's start (AppInitializer.initializeApp) sets up
        AppContextHolder.setContext(app);
        PreferenceStore.getInstance(app);
    }

    @Test
    public void theLessonOpensAndThePageSignsTheDeviceIn() throws Exception {
        // Resolving the action checks that the manifest declares a screen for it. The component is
        // then set by class name so buildActivity gets an explicit intent.
        Intent intent = new Intent("valnevia.android.action.mtutor.speakenglish");
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull(info);
        intent.setComponent(new ComponentName(app, info.activityInfo.name));
        SpeakEnglishActivity tutor = Robolectric.buildActivity(SpeakEnglishActivity.class, intent).setup().get();

        assertEquals("口语训练营",
                ((TextView) tutor.findViewById(R.id.tv_navi_header)).getText().toString());
        BridgeWebView web = tutor.findViewById(R.id.mtutor_speak_webview);
        // The last loaded URL must be the lesson URL, so the page is loaded when the screen is
        // created.
        assertEquals(AppConfig.lessonUrl, shadowOf(web).getLastLoadedUrl());

        // the page asks the app for the sign-in through the bridge; the sign-in request leaves the
        // main thread, where a device refuses it (NetworkOnMainThreadException)
        AtomicInteger onMainThread = new AtomicInteger();
        // The current default selector is kept to delegate to, and the finally block restores it
        // so later tests see it again.
        ProxySelector direct = ProxySelector.getDefault();
        // Connections that consult the default selector pass through select. One for the sign-in
        // host made on the main looper's thread is counted, and the proxy choice is left to the
        // original selector.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only the sign-in URL's host is compared, so other main-thread requests are not
                // counted.
                if (Looper.getMainLooper().isCurrentThread()
                        && uri.getHost().equals(URI.create(AppConfig.mtutorLoginUrl).getHost())) {
                    onMainThread.incrementAndGet();
                }
                return direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            // The bridge object registered as BridgeAndroid is called by reflection with the same
            // three strings a page script would pass.
            Object bridge = shadowOf(web).getJavascriptInterface("BridgeAndroid");
            Method call = bridge.getClass().getMethod("call", String.class, String.class, String.class);
            call.setAccessible(true);
            call.invoke(bridge, "voiceRequestFromWeb", "Log_In", "cb_1");
            // The wait ends when the loading indicator is gone, which the test takes as the
            // sign-in having finished.
            waitOnLooper("the sign-in", () -> tutor.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        } finally {
            ProxySelector.setDefault(direct);
        }

        assertEquals(0, onMainThread.get());
        // The stored sign-in is JSON. Its id must be the device id, and its .expires value must
        // also be stored on its own under mtutor_expires.
        JSONObject login = new JSONObject(PreferenceStore.getInstance(app).getString("mtutor_loginInfo"));
        assertEquals(AppConfig.getDeviceId(app).toString(), login.getString("id"));
        assertEquals(login.getString(".expires"), PreferenceStore.getInstance(app).getString("mtutor_expires"));
    }

    /** Leaving the tutor while its page records stops the recording, so the next one can start. */
    @Test
    public void leavingTheLessonWhileRecordingFreesTheRecorder() throws Exception {
        // External storage is reported as mounted and a tone-producing microphone is installed
        // before the screen starts recording.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        useToneMicrophone();
        try {
            ActivityController<SpeakEnglishActivity> tutor = Robolectric.buildActivity(SpeakEnglishActivity.class).setup();
            Object bridge = shadowOf((BridgeWebView) tutor.get().findViewById(R.id.mtutor_speak_webview)).getJavascriptInterface("BridgeAndroid");
            Method call = bridge.getClass().getMethod("call", String.class, String.class, String.class);
            call.setAccessible(true);
            // Voice_Start through the bridge begins a recording for the page; idling runs the work
            // it posts.
            call.invoke(bridge, "voiceRequestFromWeb", "Voice_Start", "cb_1");
            shadowOf(Looper.getMainLooper()).idle();
            // pause, stop and destroy together are the user leaving the screen.
            tutor.pause().stop().destroy();

            AudioRecorder recorder = AudioRecorder.getInstance(app);
            // SUCCESS from the shared recorder shows the earlier recording no longer holds it.
            // This recording is stopped at once.
            assertEquals(RecordResultCode.SUCCESS, recorder.startRecording());
            recorder.stopRecording();
        } finally {
            // The tone microphone is removed in finally, even when an assertion fails.
            clearMicrophone();
        }
    }
}

/*
 * Stand-in for the maker's speech translation SDK (xiaoicesdk translating, default translator UI):
 * the speech translator layout. Its children come from the app's layout: a hold-to-talk
 * XIVoiceLinePanel, the EditText "xi_et_voiceresult" for the recognised text and the TextView
 * "xi_tv_result_translate" for the translation. Holding the panel records the microphone (the SDK's
 * recogniser, core.base.e), the speech recogniser stand-in (com.microsoft.bing.a.b_2) hears the
 * recording, and the SDK's text translation client (core.gatewaytext.d_2) translates it, from
 * Chinese to English. Each step is told to the process listener.
 */
package com.microsoft.translating.defaulttranslator.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpResponse;
import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpResponseListener;
import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpThreadPool;
import com.microsoft.translating.defaulttranslator.a.c_2;
import com.microsoft.translating.defaulttranslator.widget.waveview.XIVoiceLinePanel;
import com.microsoft.xiaoicesdk.translating.core.base.a.XITranslateLanguage;
import com.microsoft.xiaoicesdk.translating.core.base.e.a_2;
import com.microsoft.xiaoicesdk.translating.core.base.e.d_2;
import com.microsoft.xiaoicesdk.translating.core.base.e.e_2;
import com.microsoft.xiaoicesdk.translating.core.base.e.f_2;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

public class XISpeechTranslatorLayout extends LinearLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final com.microsoft.xiaoicesdk.translating.core.gatewaytext.d_2 client =
            new com.microsoft.xiaoicesdk.translating.core.gatewaytext.d_2();
    private XITranslateLanguage source = XITranslateLanguage.CHINESE;
    private XITranslateLanguage target = XITranslateLanguage.ENGLISH;
    private c_2 listener;
    private EditText voiceResult;
    private TextView translateResult;
    private XIVoiceLinePanel panel;
    private volatile a_2 recognizer;

    public XISpeechTranslatorLayout(Context context) {
        super(context);
    }

    public XISpeechTranslatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XISpeechTranslatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XITranslateLanguage getSourceLanguage() {
        return source;
    }

    public XITranslateLanguage getTargetLanguage() {
        return target;
    }

    public void setSpeechTranslateProcessListener(c_2 listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        voiceResult = (EditText) findViewById(id("xi_et_voiceresult"));
        translateResult = (TextView) findViewById(id("xi_tv_result_translate"));
        panel = findPanel(this);
        client.a(new com.microsoft.xiaoicesdk.translating.core.base.b.a_2() {
            @Override
            public void a(String result) {
                String text;
                try {
                    text = new JSONObject(result).getString("text");
                } catch (Exception e) {
                    a(e);
                    return;
                }
                if (translateResult != null) translateResult.setText(text);
                if (panel != null) panel.a();
                if (listener != null) listener.a(text);
            }

            @Override
            public void a(Throwable t) {
                fail(t);
            }
        });
        if (panel == null) {
            return;
        }
        panel.setAutoReset(false);
        panel.setAnimationSource(new XIVoiceLinePanel.a_2() {
            @Override
            public int a() {
                a_2 r = recognizer;
                return r != null ? r.f() : 0;
            }
        });
        panel.setOnStatesChangedListener(new XIVoiceLinePanel.b_2() {
            @Override
            public void a() {
                startRecording();
            }

            @Override
            public void b() {
                recognize();
            }

            @Override
            public void a(int countdown) {
            }

            @Override
            public void onCancel() {
                cancel();
            }
        });
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    private static XIVoiceLinePanel findPanel(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof XIVoiceLinePanel) return (XIVoiceLinePanel) child;
            if (child instanceof ViewGroup) {
                XIVoiceLinePanel found = findPanel((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    private File recordingFile() {
        return new File(getContext().getCacheDir(), "xi_speech_translate.wav");
    }

    private void startRecording() {
        if (listener != null) listener.a();
        final a_2 r = d_2.a(getContext()).a(new e_2.a_2()
                .a(new com.microsoft.xiaoicesdk.translating.core.base.e.a.a_2.b_2() {
                    @Override
                    public void a(f_2 error) {
                        fail(new Exception(error.toString()));
                    }
                })
                .a(true)
                .a());
        recognizer = r;
        final String path = recordingFile().getPath();
        new Thread("xi-speech-record") {
            @Override
            public void run() {
                r.a(path);
                r.a();
                r.b();
            }
        }.start();
    }

    private void recognize() {
        final a_2 r = recognizer;
        recognizer = null;
        if (r == null) {
            return;
        }
        if (listener != null) listener.b();
        final String locale = source.getSttLanguageCode();
        new Thread("xi-speech-recognize") {
            @Override
            public void run() {
                r.c();
                r.e();
                byte[] audio;
                try {
                    audio = Files.readAllBytes(recordingFile().toPath());
                } catch (Exception e) {
                    audio = new byte[0];
                }
                HttpThreadPool.getInstance().execute(new com.microsoft.bing.a.b_2(audio, locale), new HttpResponseListener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        final String text = response instanceof com.microsoft.bing.a.c_2
                                ? ((com.microsoft.bing.a.c_2) response).a().d() : null;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                recognized(text);
                            }
                        });
                    }
                });
            }
        }.start();
    }

    private void recognized(String text) {
        if (text == null || text.trim().isEmpty()) {
            fail(new Exception("no speech recognised"));
            return;
        }
        if (voiceResult != null) voiceResult.setText(text.trim());
        if (listener != null) listener.c();
        client.a(source);
        client.b(target);
        client.a(text.trim());
    }

    private void cancel() {
        final a_2 r = recognizer;
        recognizer = null;
        if (r != null) {
            new Thread("xi-speech-cancel") {
                @Override
                public void run() {
                    r.c();
                    r.e();
                }
            }.start();
        }
        if (panel != null) panel.a();
        if (listener != null) listener.d();
    }

    private void fail(final Throwable t) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (panel != null) panel.a();
                if (listener != null) listener.a(t);
            }
        });
    }
}

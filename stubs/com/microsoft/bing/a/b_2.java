/*
 * Stand-in for the maker's speech recognition client (com.microsoft.bing.a): a recognition request
 * that HttpThreadPool runs (module.translator.home.TranslatorActivity). No speech service is called:
 * the transcript is the one that the run hands beside the recording, in the UTF-8 text file named by
 * the system property "speech.transcript". Empty audio is recognised as silence (empty text); a missing
 * transcript is a failed recognition.
 */
package com.microsoft.bing.a;

import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpRequest;
import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpResponse;
import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpResponseListener;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class b_2 extends HttpRequest {
    private final byte[] audio;
    private final String locale;

    public b_2(byte[] audio, String locale) {
        super("speech-recognizer:" + locale, HttpMethod.HTTP_METHOD_POST, Priority.HIGH);
        this.audio = audio;
        this.locale = locale;
    }

    public String getLocale() {
        return locale;
    }

    /** Recognises here and hands the result to the pool's listener. */
    @Override
    public void run() {
        a_2 result;
        if (audio == null || audio.length == 0) {
            result = new a_2(true, "");
        } else {
            String file = System.getProperty("speech.transcript");
            String text = null;
            try {
                if (file != null && new File(file).isFile()) {
                    text = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8).trim();
                }
            } catch (Exception e) {
                text = null;
            }
            result = text == null ? new a_2(false, "") : new a_2(true, text);
        }
        HttpResponse response = result.f() ? new c_2(result) : new HttpResponse(HttpResponse.STATUS_FAILED, 500, "not recognised");
        try {
            Field f = HttpRequest.class.getDeclaredField("listener");
            f.setAccessible(true);
            HttpResponseListener listener = (HttpResponseListener) f.get(this);
            if (listener != null) listener.onResponse(response);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

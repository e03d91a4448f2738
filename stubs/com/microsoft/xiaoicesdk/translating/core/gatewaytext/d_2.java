/*
 * Stand-in for the maker's speech translation SDK (xiaoicesdk translating): its text translation
 * gateway client. The SDK's own gateway service can't be had here, so it asks the app's translation
 * service (the Translate/Array URL of module.translate.request.TranslateManager, answered by
 * stubserver.TranslationStub in a run) and answers {"text": translation}, or the failure, on the
 * main thread. Languages default to Chinese to English.
 */
package com.microsoft.xiaoicesdk.translating.core.gatewaytext;

import android.os.Handler;
import android.os.Looper;

import com.microsoft.xiaoicesdk.translating.core.base.a.XITranslateLanguage;
import com.microsoft.xiaoicesdk.translating.core.base.a.c_2;
import com.microsoft.xiaoicesdk.translating.core.base.b.a_2;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class d_2 implements c_2 {
    private static final String SERVICE_URL = "https://api.example/Translate/Array";
    private static final Pattern TRANSLATED = Pattern.compile("<TranslatedText>(.*?)</TranslatedText>", Pattern.DOTALL);

    private final Handler main = new Handler(Looper.getMainLooper());
    private a_2 listener;
    private XITranslateLanguage source = XITranslateLanguage.CHINESE;
    private XITranslateLanguage target = XITranslateLanguage.ENGLISH;

    @Override
    public void a(a_2 listener) {
        this.listener = listener;
    }

    @Override
    public void a(XITranslateLanguage source) {
        this.source = source;
    }

    @Override
    public void b(XITranslateLanguage target) {
        this.target = target;
    }

    @Override
    public void a(final String text) {
        final String from = source.getLanguageStr();
        final String to = target.getLanguageStr();
        new Thread("xi-gateway-text") {
            @Override
            public void run() {
                try {
                    final String answer = new JSONObject().put("text", translate(text, from, to)).toString();
                    post(answer, null);
                } catch (Exception e) {
                    post(null, e);
                }
            }
        }.start();
    }

    private void post(final String answer, final Throwable error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (error != null) listener.a(error);
                else listener.a(answer);
            }
        });
    }

    private static String translate(String text, String from, String to) throws IOException {
        String body = "<TranslateArrayRequest><AppId/><From>" + escape(from) + "</From><Options/><Texts>"
                + "<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">" + escape(text) + "</string>"
                + "</Texts><To>" + escape(to) + "</To></TranslateArrayRequest>";
        HttpURLConnection con = (HttpURLConnection) new URL(SERVICE_URL).openConnection();
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "text/xml");
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (con.getResponseCode() != 200) {
                throw new IOException("translation service answered " + con.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = con.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            }
            Matcher m = TRANSLATED.matcher(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            if (!m.find()) {
                throw new IOException("no translation in the answer");
            }
            return unescape(m.group(1));
        } finally {
            con.disconnect();
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}

/*
 * Loads the tab-separated phrase table once and registers request handlers on the stub server that
 * answer translation, sentence and speech calls from it. Translation works only between English
 * and Chinese, by greedy longest-match lookup of up to four English words or six Chinese
 * characters. The source language is guessed only by whether the text holds a character in the
 * range that isChinese checks.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stub of the translation and text-to-speech services, translating English and Chinese
 * word by word from the phrase table stubs/data/trans/phrases.txt (longest phrase first, unknown
 * words kept as they are):
 * <ul>
 * <li>api.example POST /Translate/Array: a TranslateArrayRequest XML body (module.translate.request
 * .TranslateManager); answers an ArrayOfTranslateArrayResponse as TranslateArrayParser reads it.
 * A body without texts or target gets the service's 400 error.</li>
 * <li>api-host.example POST /Translate/Array (the same) and POST /Translate/Text?to=[&amp;from=] with the
 * XML-escaped text as the body (evratix.api.DictionaryApi, the home page's translate tab): the same answer
 * for the one text. Other paths of api-host.example go to the host's other stubs.</li>
 * <li>speech.example GET /Translate/TTS?text=&amp;language=&amp;format=audio/wav (module.speech.TtsPlayer):
 * a WAV made here, one short tone per character of the text.</li>
 * <li>dict.bing.com.cn GET /api/http/v3/&lt;key&gt;/&lt;from&gt;/&lt;to&gt;/translation/?q= (SentenceTranslationActivity):
 * XML with the translation in a T element as SentTransParser reads it; other paths go to the host's other stubs.</li>
 * </ul>
 */
public final class TranslationStub {
    public static final String API_HOST = "api.example";
    public static final String DICT_API_HOST = "api-host.example";
    public static final String SPEECH_HOST = "speech.example";
    public static final String SENTENCE_HOST = "dict.bing.com.cn";

    private static final Map<String, String> EN_ZH = new LinkedHashMap<>();
    private static final Map<String, String> ZH_EN = new LinkedHashMap<>();

    private TranslationStub() {
    }

    public static void install() throws IOException {
        load();
        StubServer.chain(TranslationStub.class, API_HOST, TranslationStub::translate);
        StubServer.chain(TranslationStub.class, DICT_API_HOST, TranslationStub::translate);
        StubServer.register(SPEECH_HOST, TranslationStub::tts);
        StubServer.chain(TranslationStub.class, SENTENCE_HOST, TranslationStub::sentence);
        StubServer.start();
    }

    private static synchronized void load() throws IOException {
        if (!EN_ZH.isEmpty()) return;
        Path file = Paths.get(System.getProperty("stub.data", "stubs/data"), "trans", "phrases.txt");
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] p = line.split("\t");
            if (p.length < 2) continue;
            EN_ZH.putIfAbsent(p[0].toLowerCase(), p[1]);
            ZH_EN.putIfAbsent(p[1], p[0]);
        }
    }

    // ---- translation ----

    static boolean isChinese(String text) {
        for (char c : text.toCharArray()) {
            if (c >= '\u4e00' && c <= '\u9fa5') return true;
        }
        return false;
    }

    /** Language family of a code such as "en", "en-us", "zh-CHS", "zh-cn"; "unk" or empty detects it from the text. */
    static String family(String code, String text) {
        if (code == null || code.isEmpty() || code.equalsIgnoreCase("unk")) return isChinese(text) ? "zh" : "en";
        return code.toLowerCase().startsWith("zh") ? "zh" : code.toLowerCase().startsWith("en") ? "en" : code.toLowerCase();
    }

    /** Translates word by word, longest known phrase first; unknown words and other languages stay as they are. */
    static String translate(String text, String from, String to) {
        if (from.equals(to)) return text;
        if (from.equals("en") && to.equals("zh")) {
            String[] words = text.trim().split("\\s+");
            StringBuilder out = new StringBuilder();
            int i = 0;
            while (i < words.length) {
                int n = Math.min(4, words.length - i);
                String hit = null;
                for (; n > 0; n--) {
                    StringBuilder key = new StringBuilder();
                    for (int k = 0; k < n; k++) key.append(k > 0 ? " " : "").append(strip(words[i + k]).toLowerCase());
                    hit = EN_ZH.get(key.toString());
                    if (hit != null) break;
                }
                if (hit != null) {
                    out.append(hit).append(punct(words[i + n - 1]));
                    i += n;
                } else {
                    if (out.length() > 0 && !isChinese(out.substring(out.length() - 1))) out.append(' ');
                    out.append(words[i]);
                    i++;
                }
            }
            return out.toString();
        }
        if (from.equals("zh") && to.equals("en")) {
            List<String> out = new ArrayList<>();
            StringBuilder unknown = new StringBuilder();
            int i = 0;
            while (i < text.length()) {
                String hit = null;
                int n = Math.min(6, text.length() - i);
                for (; n > 0; n--) {
                    hit = ZH_EN.get(text.substring(i, i + n));
                    if (hit != null) break;
                }
                if (hit != null) {
                    if (unknown.length() > 0) out.add(unknown.toString().trim());
                    unknown.setLength(0);
                    out.add(hit);
                    i += n;
                } else {
                    unknown.append(text.charAt(i));
                    i++;
                }
            }
            if (unknown.toString().trim().length() > 0) out.add(unknown.toString().trim());
            out.removeIf(String::isEmpty);
            return String.join(" ", out);
        }
        return text;
    }

    private static String strip(String word) {
        return word.replaceAll("[\\p{Punct}]+$", "");
    }

    private static String punct(String word) {
        return word.substring(strip(word).length());
    }

    private static final Pattern STRING = Pattern.compile("<string[^>]*>(.*?)</string>", Pattern.DOTALL);
    private static final Pattern FROM = Pattern.compile("<From>(.*?)</From>");
    private static final Pattern TO = Pattern.compile("<To>(.*?)</To>");

    /** POST /Translate/Array and /Translate/Text; null for other paths. */
    static StubServer.Response translate(StubServer.Request req) {
        // Unlike the real Translator service, which rejects requests without a subscription key or
        // authorization token, this stub never reads any credentials, so such requests get a
        // normal answer.
        if (!"POST".equals(req.method)) return null;
        List<String> texts = new ArrayList<>();
        String toCode;
        String fromCode;
        if (req.path.equalsIgnoreCase("/Translate/Array")) {
            String body = req.bodyText();
            Matcher to = TO.matcher(body);
            Matcher m = STRING.matcher(body);
            while (m.find()) texts.add(unescape(m.group(1)));
            toCode = to.find() ? to.group(1) : null;
            Matcher from = FROM.matcher(body);
            fromCode = from.find() ? from.group(1) : null;
        } else if (req.path.equalsIgnoreCase("/Translate/Text")) {
            String body = req.bodyText().trim();
            if (!body.isEmpty()) texts.add(unescape(body));
            toCode = req.param("to");
            fromCode = req.param("from");
        } else {
            return null;
        }
        if (texts.isEmpty() || toCode == null || toCode.isEmpty()) {
            return StubServer.Response.text(400, "text/html",
                    "<html><body><h1>Argument Exception</h1><p>Message: the texts and 'to' are required</p></body></html>");
        }
        String ns = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";
        StringBuilder xml = new StringBuilder("<ArrayOfTranslateArrayResponse xmlns=\"http://schemas.datacontract.org/2004/07/Microsoft.MT.Web.Service.V2\""
                + " xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
        for (String text : texts) {
            String f = family(fromCode, text);
            String translated = translate(text, f, family(toCode, ""));
            String detected = fromCode == null || fromCode.equalsIgnoreCase("unk") ? (f.equals("zh") ? "zh-CHS" : "en") : fromCode;
            // The real service splits each text into sentences and reports one length per
            // sentence; this stub always reports a single length (in Java chars) covering the
            // whole text and the whole translation.
            xml.append("<TranslateArrayResponse><From>").append(escape(detected)).append("</From>")
                    .append("<OriginalTextSentenceLengths xmlns:a=\"").append(ns).append("\"><a:int>")
                    .append(text.length()).append("</a:int></OriginalTextSentenceLengths>")
                    .append("<TranslatedText>").append(escape(translated)).append("</TranslatedText>")
                    .append("<TranslatedTextSentenceLengths xmlns:a=\"").append(ns).append("\"><a:int>")
                    .append(translated.length()).append("</a:int></TranslatedTextSentenceLengths></TranslateArrayResponse>");
        }
        xml.append("</ArrayOfTranslateArrayResponse>");
        return StubServer.Response.text(200, "application/xml; charset=utf-8", xml.toString());
    }

    private static final Pattern SENTENCE_PATH = Pattern.compile("/api/http/v3/[^/]+/([^/]+)/([^/]+)/translation/?");

    static StubServer.Response sentence(StubServer.Request req) {
        Matcher m = SENTENCE_PATH.matcher(req.path);
        if (!m.matches()) return null;
        String q = req.param("q");
        if (q == null || q.trim().isEmpty()) {
            return StubServer.Response.text(400, "text/plain", "q is required");
        }
        String translated = translate(q, family(m.group(1), q), family(m.group(2), ""));
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Translation><Q>" + escape(q) + "</Q><T>"
                + escape(translated) + "</T></Translation>";
        return StubServer.Response.text(200, "application/xml; charset=utf-8", xml);
    }

    // ---- text to speech ----

    static StubServer.Response tts(StubServer.Request req) {
        String text = req.param("text");
        // The language and format parameters are never read, so the answer is always a WAV of
        // tones; the real speech service speaks the text in the requested language and encodes it
        // in the requested format.
        if (!req.path.endsWith("/Translate/TTS") || text == null || text.isEmpty()) {
            return StubServer.Response.text(400, "text/plain", "text is required");
        }
        return new StubServer.Response(200, "audio/wav", wav(text));
    }

    /** 16-bit mono 8 kHz PCM: a 0.1 s tone per character, its pitch from the character. */
    static byte[] wav(String text) {
        int rate = 8000;
        int perChar = rate / 10;
        int samples = perChar * text.length();
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples * 2);
        writeAscii(out, "RIFF");
        writeInt(out, 36 + samples * 2);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, rate);
        writeInt(out, rate * 2);
        writeShort(out, 2);
        writeShort(out, 16);
        writeAscii(out, "data");
        writeInt(out, samples * 2);
        for (int c = 0; c < text.length(); c++) {
            double freq = 300 + (text.charAt(c) % 40) * 20;
            for (int s = 0; s < perChar; s++) {
                writeShort(out, (int) (Math.sin(2 * Math.PI * freq * s / rate) * 8000));
            }
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        out.write(s.getBytes(StandardCharsets.US_ASCII), 0, s.length());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        writeShort(out, v & 0xffff);
        writeShort(out, (v >>> 16) & 0xffff);
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >>> 8) & 0xff);
    }

    // ---- helpers ----

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}

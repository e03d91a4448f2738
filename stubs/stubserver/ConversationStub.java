package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the services of the pronunciation test and the scene conversation: on
 * api-host.example the conversation lists (/api/engConversation, /api/sceneConversation), the word
 * look-up of the test (/api/Lexicon) and the two speech ratings (/btutorapi/pronrate,
 * /btutorapi/chatrate), answering from stubs/data/quiz and rating the posted WAV; and the
 * conversations' audio on audio.example and media.example, made by the run from each sentence; and the
 * speak-English tutor's device sign-in and lesson page on mtutor.example. Other paths of
 * api-host.example go to the stub that other parts register for it.
 */
public final class ConversationStub {
    private static final File DATA = new File(System.getProperty("stub.data", "stubs/data"), "quiz");
    private static final String API_HOST = "api-host.example";
    private static final String[] PATHS = {"/api/engconversation", "/api/sceneconversation", "/api/lexicon",
            "/btutorapi/pronrate", "/btutorapi/chatrate"};
    private static final int RATE = 16000;

    /** id -> {category, title, sentences}. */
    private static final Map<String, String[]> ENG = new LinkedHashMap<>();
    /** id -> {category, title, A, A Chinese, B, B Chinese, key words}. */
    private static final Map<String, String[]> SCENE = new LinkedHashMap<>();
    private static final Map<String, String[]> LEXICON = new LinkedHashMap<>();
    private static final List<String[]> PHONEMES = new ArrayList<>();

    private ConversationStub() {
    }

    public static synchronized void install() throws IOException {
        if (ENG.isEmpty()) load();
        StubServer.chain(ConversationStub.class, API_HOST, req -> {
            for (String p : PATHS) {
                if (req.path.equalsIgnoreCase(p)) return api(req);
            }
            return null;
        });
        StubServer.register("audio.example", ConversationStub::audio);
        StubServer.register("media.example", ConversationStub::audio);
        StubServer.register("mtutor.example", ConversationStub::tutor);
        StubServer.start();
    }

    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(DATA, file).toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            rows.add(line.split("\t"));
        }
        return rows;
    }

    private static void load() throws IOException {
        for (String[] r : rows("engconversation.txt")) ENG.put(r[1], new String[] {r[0], r[2], r[3]});
        for (String[] r : rows("sceneconversation.txt")) {
            SCENE.put(r[1], new String[] {r[0], r[2], r[3], r[4], r[5], r[6], r[7]});
        }
        for (String[] r : rows("lexicon.txt")) LEXICON.put(r[0], r);
        PHONEMES.addAll(rows("phonemes.txt"));
    }

    private static StubServer.Response api(StubServer.Request req) {
        switch (req.path.toLowerCase()) {
            case "/api/engconversation":
                return json(engConversation(req.param("type")));
            case "/api/sceneconversation":
                return json(sceneConversation(req.param("type")));
            case "/api/lexicon":
                return json(lexicon(req.param("q")));
            case "/btutorapi/pronrate":
                return json(pronRate(req.param("text"), req.body));
            default:
                return json(chatRate(req.param("expAnswer"), req.param("keywords"), req.body));
        }
    }

    private static StubServer.Response json(String body) {
        return StubServer.Response.text(200, "application/json; charset=utf-8", body);
    }

    /** The conversations of a category; an unknown one has none. */
    private static String engConversation(String type) {
        StringBuilder sb = new StringBuilder("{\"engConversationData\":[");
        String sep = "";
        for (Map.Entry<String, String[]> e : ENG.entrySet()) {
            if (!e.getValue()[0].equals(type)) continue;
            sb.append(sep).append("{\"title\":").append(str(e.getValue()[1]))
                    .append(",\"audioUrl\":").append(str("https://audio.example/app/data/Engconversation/" + e.getKey()))
                    .append(",\"conversationsStr\":").append(str(e.getValue()[2])).append('}');
            sep = ",";
        }
        return sb.append("]}").toString();
    }

    private static String sceneConversation(String type) {
        StringBuilder sb = new StringBuilder("{\"sceneConversation\":[");
        String sep = "";
        for (Map.Entry<String, String[]> e : SCENE.entrySet()) {
            String[] s = e.getValue();
            if (!s[0].equals(type)) continue;
            sb.append(sep).append("{\"title\":").append(str(s[1]))
                    .append(",\"audioUrl\":").append(str("https://media.example/app/data/SceneConversation/" + e.getKey()))
                    .append(",\"conversationA\":").append(str(s[2]))
                    .append(",\"conversationAChinese\":").append(str(s[3]))
                    .append(",\"conversationB\":").append(str(s[4]))
                    .append(",\"conversationBChinese\":").append(str(s[5]))
                    .append(",\"keyWords\":").append(str(s[6])).append('}');
            sep = ",";
        }
        return sb.append("]}").toString();
    }

    /** A word's UK and US pronunciations and meaning; a word not in the lexicon has none. */
    private static String lexicon(String word) {
        String w = word == null ? "" : word.trim().toLowerCase();
        String[] r = LEXICON.get(w);
        StringBuilder sb = new StringBuilder("{\"Word\":").append(str(w)).append(",\"Pronunciations\":[");
        if (r != null) {
            sb.append("{\"Category\":\"UK\",\"Value\":").append(str(r[1])).append("},{\"Category\":\"US\",\"Value\":")
                    .append(str(r[2])).append('}');
        }
        sb.append("],\"CrossLangDef\":[");
        if (r != null) sb.append("{\"POS\":").append(str(r[3])).append(",\"Definition\":").append(str(r[4])).append('}');
        return sb.append("],\"Inflections\":[]}").toString();
    }

    /**
     * Rates a read sentence from its recording: the words share the samples in order, each phoneme
     * of a word its part of the word's share; a phoneme scores by how much of its part is voiced, a
     * word by the mean of its phonemes, the sentence by the mean of its words, less when the reading
     * is far shorter or longer than 0.4 s a word. A recording without samples can't be rated.
     */
    private static String pronRate(String text, byte[] wav) {
        short[] pcm = pcm(wav);
        String[] words = (text == null ? "" : text.trim()).split("\\s+");
        if (pcm.length == 0 || words.length == 0 || words[0].isEmpty()) {
            return "{\"success\":false,\"score\":0,\"wordDetails\":[]}";
        }
        StringBuilder details = new StringBuilder();
        int share = Math.max(1, pcm.length / words.length);
        double sum = 0;
        for (int w = 0; w < words.length; w++) {
            String word = words[w].replaceAll("[^A-Za-z']", "");
            List<String> phons = phonemes(word.toLowerCase());
            int part = Math.max(1, share / Math.max(1, phons.size()));
            StringBuilder ph = new StringBuilder();
            double wordSum = 0;
            for (int p = 0; p < phons.size(); p++) {
                int from = w * share + p * part;
                int score = voiced(pcm, from, Math.min(pcm.length, from + part));
                wordSum += score;
                ph.append(p == 0 ? "" : ",").append("{\"phon\":").append(str(phons.get(p))).append(",\"score\":").append(score).append('}');
            }
            int wordScore = phons.isEmpty() ? voiced(pcm, w * share, Math.min(pcm.length, (w + 1) * share))
                    : (int) Math.round(wordSum / phons.size());
            sum += wordScore;
            details.append(w == 0 ? "" : ",").append("{\"word\":").append(str(word)).append(",\"pronunciationScore\":")
                    .append(wordScore).append(",\"phonemeDetails\":[").append(ph).append("]}");
        }
        int score = (int) Math.round(sum / words.length * pace(pcm.length, words.length));
        return "{\"success\":true,\"score\":" + score + ",\"wordDetails\":[" + details + "]}";
    }

    /**
     * Rates a spoken answer: how much of the recording is voiced, less when it is far shorter or
     * longer than the expected answer read at 0.4 s a word. A silent recording can't be rated
     * (errcode 1).
     */
    private static String chatRate(String expAnswer, String keywords, byte[] wav) {
        short[] pcm = pcm(wav);
        int voiced = voiced(pcm, 0, pcm.length);
        if (voiced == 0) return "{\"errcode\":1,\"score\":0}";
        int words = Math.max(1, (expAnswer == null ? "" : expAnswer.trim()).split("\\s+").length);
        int score = (int) Math.round(Math.min(100, voiced + 20) * pace(pcm.length, words));
        return "{\"errcode\":0,\"score\":" + score + "}";
    }

    private static double pace(int samples, int words) {
        double seconds = samples / (double) RATE;
        double expected = words * 0.4;
        return Math.min(1, Math.min(seconds, expected * 2) / expected);
    }

    /** Percent of the 10 ms frames in [from, to) that are voiced. */
    private static int voiced(short[] pcm, int from, int to) {
        int frames = 0;
        int voiced = 0;
        for (int f = from; f + 160 <= to; f += 160) {
            double energy = 0;
            for (int i = f; i < f + 160; i++) energy += Math.abs(pcm[i]);
            if (energy / 160 > 500) voiced++;
            frames++;
        }
        return frames == 0 ? 0 : voiced * 100 / frames;
    }

    private static List<String> phonemes(String word) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < word.length()) {
            String[] match = null;
            for (String[] p : PHONEMES) {
                if (word.startsWith(p[0], i) && (match == null || p[0].length() > match[0].length())) match = p;
            }
            if (match == null) {
                i++;
                continue;
            }
            for (String s : match[1].split(" ")) out.add(s);
            i += match[0].length();
        }
        return out;
    }

    /** The samples of a 16-bit PCM WAV (or of a body without a RIFF header, taken as raw PCM). */
    private static short[] pcm(byte[] wav) {
        int start = 0;
        int end = wav.length;
        if (wav.length >= 12 && new String(wav, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
            start = wav.length;
            int pos = 12;
            while (pos + 8 <= wav.length) {
                String id = new String(wav, pos, 4, StandardCharsets.US_ASCII);
                int size = (wav[pos + 4] & 0xff) | (wav[pos + 5] & 0xff) << 8 | (wav[pos + 6] & 0xff) << 16 | (wav[pos + 7] & 0xff) << 24;
                if (id.equals("data")) {
                    start = pos + 8;
                    end = size < 0 ? wav.length : Math.min(wav.length, start + size);
                    break;
                }
                pos += 8 + Math.max(0, size);
            }
        }
        short[] out = new short[Math.max(0, (end - start) / 2)];
        for (int i = 0; i < out.length; i++) {
            out[i] = (short) ((wav[start + 2 * i] & 0xff) | wav[start + 2 * i + 1] << 8);
        }
        return out;
    }

    /**
     * The audio of a conversation line, made from its text: a tone that rises and falls once per
     * word, 0.4 s a word. Engconversation/<id>/<i>.wav is sentence i of a pronunciation-test
     * conversation; SceneConversation/<id>/A<i>.wav and B<i>.wav are line i of the two speakers.
     */
    private static StubServer.Response audio(StubServer.Request req) throws IOException {
        String path = URLDecoder.decode(req.path, StandardCharsets.UTF_8);
        String[] parts = path.split("/");
        if (parts.length < 2) return StubServer.Response.text(404, "text/plain", "not found");
        String id = parts[parts.length - 2];
        String name = parts[parts.length - 1].replace(".wav", "");
        String line = null;
        try {
            if (path.startsWith("/app/data/Engconversation/") && ENG.containsKey(id)) {
                line = ENG.get(id)[2].split("--")[Integer.parseInt(name)];
            } else if (path.startsWith("/app/data/SceneConversation/") && SCENE.containsKey(id)) {
                String[] s = SCENE.get(id);
                line = (name.startsWith("A") ? s[2] : s[4]).split("##")[Integer.parseInt(name.substring(1))];
            }
        } catch (RuntimeException e) {
            line = null;
        }
        if (line == null) return StubServer.Response.text(404, "text/plain", "not found: " + path);
        return new StubServer.Response(200, "audio/wav", wav(line.trim().split("\\s+").length));
    }

    /**
     * The tutor: POST /token signs the device of the form's device_id in (a token that lasts a
     * day); /lessons is the lesson page that the tutor screen opens.
     */
    private static StubServer.Response tutor(StubServer.Request req) {
        if (req.path.equals("/token") && "POST".equals(req.method)) {
            String device = req.param("device_id");
            if (device == null || device.isEmpty()) {
                return StubServer.Response.text(400, "application/json", "{\"error\":\"invalid_request\"}");
            }
            java.time.format.DateTimeFormatter gmt = java.time.format.DateTimeFormatter
                    .ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US).withZone(java.time.ZoneOffset.UTC);
            String expires = gmt.format(java.time.Instant.now().plus(java.time.Duration.ofDays(1)));
            String token = Integer.toHexString(("tutor:" + device).hashCode());
            return json("{\"access_token\":" + str(token) + ",\"id\":" + str(device) + ",\".expires\":" + str(expires) + "}");
        }
        if (req.path.startsWith("/lessons")) {
            return StubServer.Response.text(200, "text/html; charset=utf-8",
                    "<html><head><title>Speak English</title></head><body><h1>Speak English</h1>"
                            + "<p>Read each sentence aloud after the tutor.</p></body></html>");
        }
        return StubServer.Response.text(404, "text/plain", "not found: " + req.path);
    }

    static byte[] wav(int words) {
        int n = (int) (words * 0.4 * RATE);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            double t = i / (double) RATE;
            double envelope = Math.sin(Math.PI * ((t % 0.4) / 0.4));
            int v = (int) (8000 * envelope * Math.sin(2 * Math.PI * 220 * t));
            pcm.write(v & 0xff);
            pcm.write((v >> 8) & 0xff);
        }
        byte[] data = pcm.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + data.length, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, RATE, 4);
        le(out, RATE * 2, 4);
        le(out, 2, 2);
        le(out, 16, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, data.length, 4);
        out.writeBytes(data);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int n) {
        for (int i = 0; i < n; i++) out.write((v >> (8 * i)) & 0xff);
    }

    private static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}

/*
 * Answers the quiz calls on three hosts and oral sample readings on the dictionary's audio host.
 * Every call on the quiz hosts must carry an Auth header equal to signature(ClientID, method), or
 * it gets 401. The pools, questions, oral sentences and ranking boards are loaded from the data
 * files only on the first install(). Submitted rounds then add to the in-memory boards and to the
 * public ROUNDS, ROUND_POOLS and EVALUATIONS lists. For an oral round, GetOralEnglishEvaluation
 * has to come before ExamResult, because the round takes its score from the sentence scores that
 * evaluation() stored. examResult() removes each stored score as it uses it, so a later round gets
 * 0 for that question unless the sentence is evaluated again. Sample audio is made once per id
 * with the radio's speak.sh and written next to the radio's audio directory.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the quiz service of the word challenge and oral English (hosts quiz.example,
 * quiz-api.example, wordchallenge.example; POST /api/&lt;method&gt; with an XML Message body and the
 * HMAC "Auth" header). It serves the question pools and questions of stubs/data/quiz, scores a
 * submitted round (ExamResult) from the answers in it (an oral round from the scores it gave the
 * round's recordings), scores an oral answer from the recorded WAV, and keeps the ranking of every
 * pool from ranking.txt plus the rounds submitted since the start.
 * On the dictionary's audio host (media.dictionary.example:8129) it serves GET /oralenglish/&lt;id&gt;.mp3,
 * the sample reading of an oral question of oral.txt: its sentence spoken by radio/speak.sh (as the
 * radio's audio), made on first request into oral-audio beside the radio's audio
 * directory; 404 for an unknown id. The host's other paths go on to the dictionary's stub.
 */
public final class QuizStub {
    private static final File DATA = new File(System.getProperty("stub.data", "stubs/data"), "quiz");
    private static final Pattern SAMPLE = Pattern.compile("/oralenglish/([^/]+)\\.mp3");

    /** pool name -> {alias, type}, in file order. */
    private static final Map<String, String[]> POOLS = new LinkedHashMap<>();
    /** pool name -> questions, each {id, headword, phonetic, right, wrong|wrong|...}. */
    private static final Map<String, List<String[]>> QUESTIONS = new LinkedHashMap<>();
    /** oral question id -> {pool, title, sentence}. */
    private static final Map<String, String[]> ORAL = new LinkedHashMap<>();
    /** pool name -> scores on the board. */
    private static final Map<String, List<Integer>> SCORES = new LinkedHashMap<>();
    private static final Map<String, String> RANK_TEXT = new LinkedHashMap<>();
    /** Rounds received: {score, correct, timeUsed}. */
    public static final List<int[]> ROUNDS = new CopyOnWriteArrayList<>();
    public static final List<String> ROUND_POOLS = new CopyOnWriteArrayList<>();
    /** Oral answers scored: the sentence's score. */
    public static final List<Integer> EVALUATIONS = new CopyOnWriteArrayList<>();
    /** oral question id -> the score last given to its recording, until a round with it is scored. */
    private static final Map<String, Integer> SENTENCE_SCORES = new ConcurrentHashMap<>();

    private QuizStub() {
    }

    public static synchronized void install() throws IOException {
        if (POOLS.isEmpty()) load();
        for (String host : new String[] {"quiz.example", "quiz-api.example", "wordchallenge.example"}) {
            StubServer.register(host, QuizStub::handle);
        }
        StubServer.chain(QuizStub.class, DictionaryStub.AUDIO_HOST, QuizStub::sample);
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
        for (String[] r : rows("pools.txt")) POOLS.put(r[0], new String[] {r[1], r[2]});
        for (String[] r : rows("questions.txt")) {
            QUESTIONS.computeIfAbsent(r[0], k -> new ArrayList<>()).add(new String[] {r[1], r[2], r[3], r[4], r[5]});
        }
        for (String[] r : rows("oral.txt")) ORAL.put(r[1], new String[] {r[0], r[2], r[3]});
        for (String[] r : rows("ranking.txt")) {
            List<Integer> scores = new CopyOnWriteArrayList<>();
            for (String s : r[1].split(",")) scores.add(Integer.parseInt(s.trim()));
            SCORES.put(r[0], scores);
            RANK_TEXT.put(r[0], r.length > 2 ? r[2] : "");
        }
    }

    static StubServer.Response handle(StubServer.Request req) throws IOException {
        String method = req.path.substring(req.path.lastIndexOf('/') + 1);
        String body = req.bodyText();
        String clientId = tag(body, "ClientID");
        String auth = req.headers.get("auth");
        if (clientId == null || auth == null || !auth.trim().equals(signature(clientId, method))) {
            return StubServer.Response.text(401, "text/plain", "bad signature");
        }
        switch (method) {
            case "QuestionPoolList":
                return xml(poolList());
            case "GetQuestions":
                return xml(questions(tag(body, "QuestionPool"), parseInt(tag(body, "Num"), 20)));
            case "ExamResult":
                return xml(examResult(body));
            case "UserFeedback":
                return xml(status("Success", ""));
            case "RankingData":
                return xml(ranking(tag(body, "Name")));
            case "GetOralEnglishEvaluation":
                return xml(evaluation(tag(body, "Guid"), tag(body, "WavBase64")));
            default:
                return xml(status("Error", "Unknown function " + method));
        }
    }

    private static StubServer.Response xml(String body) {
        return StubServer.Response.text(200, "text/xml;charset=UTF-8", body);
    }

    private static String status(String status, String error) {
        return "<Message><Status>" + status + "</Status><ErrorMessage>" + esc(error) + "</ErrorMessage><Paras/></Message>";
    }

    private static String poolList() {
        StringBuilder sb = new StringBuilder("<Message><Status>Success</Status><Paras><QuestionPools>");
        for (Map.Entry<String, String[]> p : POOLS.entrySet()) {
            sb.append("<QuestionPool><Name>").append(esc(p.getKey())).append("</Name><QPAlias>")
                    .append(esc(p.getValue()[0])).append("</QPAlias><QPType>").append(p.getValue()[1])
                    .append("</QPType></QuestionPool>");
        }
        return sb.append("</QuestionPools></Paras></Message>").toString();
    }

    /** Up to num questions of the pool in file order; an unknown pool has none. */
    private static String questions(String pool, int num) {
        StringBuilder sb = new StringBuilder("<Message><Status>Success</Status><Paras><Questions>");
        int n = 0;
        if (QUESTIONS.containsKey(pool)) {
            for (String[] q : QUESTIONS.get(pool)) {
                if (n++ >= num) break;
                sb.append("<Question><Id>").append(q[0]).append("</Id><Text>").append(esc(q[1]))
                        .append("</Text><Headword>").append(esc(q[1])).append("</Headword><Phonetic>")
                        .append(esc(q[2])).append("</Phonetic><MP3Sig>").append(q[0])
                        .append("</MP3Sig><WordToAdd>").append(esc(q[1])).append("</WordToAdd><WordToSearch>")
                        .append(esc(q[1])).append("</WordToSearch>");
                List<String> meanings = choices(q);
                for (int i = 0; i < meanings.size(); i++) {
                    sb.append("<Choice><ID>").append(q[0]).append('-').append(i).append("</ID><Text>")
                            .append(esc(meanings.get(i))).append("</Text><Headword>").append(esc(meanings.get(i)))
                            .append("</Headword><RightAnswer>").append(i == 0).append("</RightAnswer></Choice>");
                }
                sb.append("</Question>");
            }
        }
        for (Map.Entry<String, String[]> o : ORAL.entrySet()) {
            if (!o.getValue()[0].equals(pool) || n++ >= num) continue;
            sb.append("<Question><Id>").append(o.getKey()).append("</Id><Text>").append(esc(o.getValue()[2]))
                    .append("</Text><Headword>").append(esc(o.getValue()[1])).append("</Headword><MP3Sig>")
                    .append(o.getKey()).append("</MP3Sig></Question>");
        }
        return sb.append("</Questions></Paras></Message>").toString();
    }

    /** An oral question's sample reading, made on first request; null for the host's other paths. */
    private static synchronized StubServer.Response sample(StubServer.Request req) throws IOException {
        Matcher m = SAMPLE.matcher(req.path);
        if (!m.matches()) return null;
        String[] q = ORAL.get(m.group(1));
        if (q == null) return StubServer.Response.text(404, "text/plain", "no audio " + req.path);
        File dir = new File(RadioStub.audioDir().getParentFile(), "oral-audio");
        File wav = new File(dir, m.group(1) + ".wav");
        if (!wav.isFile()) {
            dir.mkdirs();
            File part = new File(dir, m.group(1) + ".part.wav");
            Process p = new ProcessBuilder("sh", new File(DATA.getParentFile(), "radio/speak.sh").getPath(), q[2], part.getPath())
                    .inheritIO().start();
            try {
                if (p.waitFor() != 0 || !part.renameTo(wav)) throw new IOException("cannot make " + wav);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return new StubServer.Response(200, "audio/wav", Files.readAllBytes(wav.toPath()));
    }

    /** The right meaning first (choice id suffix 0), then the wrong ones. */
    private static List<String> choices(String[] q) {
        List<String> list = new ArrayList<>();
        list.add(q[3]);
        Collections.addAll(list, q[4].split("\\|"));
        return list;
    }

    /**
     * Scores the round from its answers: a question counts when every choice's UserAnswer matches
     * whether it is the right meaning; the score is count * (4 * count - timeUsed + 500) / 50, and 0
     * under 10 seconds. An oral round (QPT_OralEnglish) scores as the app ranks it: the sum of the
     * scores last given to its questions' recordings over the number of its questions, in whole
     * points. The pool comes as its alias; of pools that share one (英语达人), and for a
     * round that names none (a shake's, with an empty alias), it is the one that holds the answered
     * questions.
     */
    private static String examResult(String body) {
        String alias = tag(body, "QuestionPool");
        String pool = null;
        String first = tag(body, "QuestionID");
        for (Map.Entry<String, String[]> p : POOLS.entrySet()) {
            if ((p.getValue()[0].equals(alias) || p.getKey().equals(alias) || "".equals(alias) && holds(p.getKey(), first)) && (pool == null || holds(p.getKey(), first))) {
                pool = p.getKey();
            }
        }
        if (pool == null) return status("Error", "Unknown question pool " + alias);
        int timeUsed = parseInt(tag(body, "TimeUsed"), 0);
        int correct = 0;
        int evaluated = 0;
        int answers = 0;
        Matcher answer = Pattern.compile("<Answer>(.*?)</Answer>", Pattern.DOTALL).matcher(body);
        while (answer.find()) {
            String qid = tag(answer.group(1), "QuestionID");
            Matcher choice = Pattern.compile("<AnswerChoice>(.*?)</AnswerChoice>", Pattern.DOTALL).matcher(answer.group(1));
            boolean right = QUESTIONS.getOrDefault(pool, Collections.emptyList()).stream().anyMatch(q -> q[0].equals(qid));
            while (choice.find()) {
                String id = tag(choice.group(1), "ID");
                boolean selected = "true".equals(tag(choice.group(1), "UserAnswer"));
                if (selected != (qid + "-0").equals(id)) right = false;
            }
            if (right) correct++;
            Integer said = SENTENCE_SCORES.remove(qid);
            evaluated += said == null ? 0 : said;
            answers++;
        }
        int score = timeUsed < 10 ? 0 : (int) (correct * ((correct * 4 - timeUsed + 500) / 50.0));
        if ("QPT_OralEnglish".equals(POOLS.get(pool)[1])) score = evaluated / Math.max(1, answers);
        SCORES.computeIfAbsent(pool, k -> new CopyOnWriteArrayList<>()).add(score);
        ROUNDS.add(new int[] {score, correct, timeUsed});
        ROUND_POOLS.add(pool);
        return "<Message><Status>Success</Status><Paras><Score>" + score + "</Score><Correct>" + correct
                + "</Correct></Paras></Message>";
    }

    private static boolean holds(String pool, String qid) {
        return QUESTIONS.getOrDefault(pool, Collections.emptyList()).stream().anyMatch(q -> q[0].equals(qid))
                || ORAL.containsKey(qid) && ORAL.get(qid)[0].equals(pool);
    }

    /**
     * One Rank per distinct score on the board, highest first: Score is that score and Level the
     * percent of the board's rounds at or below it, the share that a round above it beats.
     */
    private static String ranking(String pool) {
        StringBuilder sb = new StringBuilder("<Message><Status>Success</Status><Paras><Ranks>");
        List<Integer> scores = SCORES.getOrDefault(pool, Collections.emptyList());
        for (int s : new TreeSet<>(scores).descendingSet()) {
            long atOrBelow = scores.stream().filter(x -> x <= s).count();
            sb.append("<Rank><Level>").append(atOrBelow * 100 / scores.size()).append("</Level><Score>").append(s)
                    .append("</Score><Text>").append(esc(RANK_TEXT.getOrDefault(pool, ""))).append("</Text></Rank>");
        }
        return sb.append("</Ranks></Paras></Message>").toString();
    }

    /**
     * Scores a read sentence from its recording (16-bit PCM WAV): the sentence's words share the
     * samples in order, a word scores by how much of its share is voiced, and the whole by the mean
     * of the words, less when the reading is far shorter or longer than 0.4 s a word.
     */
    private static String evaluation(String guid, String wavBase64) {
        String[] q = ORAL.get(guid);
        if (q == null) return status("Error", "Unknown sentence " + guid);
        short[] pcm;
        int rate;
        try {
            byte[] wav = Base64.getMimeDecoder().decode(wavBase64 == null ? "" : wavBase64);
            int[] fmt = new int[1];
            pcm = pcm(wav, fmt);
            rate = fmt[0];
        } catch (IllegalArgumentException e) {
            return status("Error", "Bad audio");
        }
        String[] words = q[2].split(" ");
        int[] scores = new int[words.length];
        double sum = 0;
        int share = Math.max(1, pcm.length / words.length);
        for (int w = 0; w < words.length; w++) {
            int voiced = 0;
            int frames = 0;
            for (int f = w * share; f + 160 <= Math.min(pcm.length, (w + 1) * share); f += 160) {
                double energy = 0;
                for (int i = f; i < f + 160; i++) energy += Math.abs(pcm[i]);
                if (energy / 160 > 500) voiced++;
                frames++;
            }
            scores[w] = frames == 0 ? 0 : voiced * 100 / frames;
            sum += scores[w];
        }
        double seconds = rate == 0 ? 0 : pcm.length / (double) rate;
        double expected = words.length * 0.4;
        double pace = seconds == 0 ? 0 : Math.min(1, Math.min(seconds, expected * 2) / expected) ;
        int total = (int) Math.round(sum / words.length * pace);
        EVALUATIONS.add(total);
        SENTENCE_SCORES.put(guid, total);
        StringBuilder sb = new StringBuilder("<Message><Status>Success</Status><Paras><EvaluationOutcome><PronunciationScore>")
                .append(total).append("</PronunciationScore><SentenceEO>");
        for (int w = 0; w < words.length; w++) {
            sb.append("<WordEO><Text>").append(esc(words[w].replaceAll("[^A-Za-z']", ""))).append("</Text><Score>")
                    .append(scores[w]).append("</Score></WordEO>");
        }
        return sb.append("</SentenceEO></EvaluationOutcome></Paras></Message>").toString();
    }

    /** Samples of the "data" chunk; fmt[0] gets the sample rate (0 when there is no fmt chunk). */
    private static short[] pcm(byte[] wav, int[] fmt) {
        int pos = 12;
        while (wav.length >= 12 && pos + 8 <= wav.length) {
            String id = new String(wav, pos, 4, StandardCharsets.US_ASCII);
            int size = le(wav, pos + 4, 4);
            if (id.equals("fmt ")) fmt[0] = le(wav, pos + 12, 4);
            if (id.equals("data")) {
                int n = Math.max(0, Math.min(size, wav.length - pos - 8)) / 2;
                short[] out = new short[n];
                for (int i = 0; i < n; i++) out[i] = (short) le(wav, pos + 8 + 2 * i, 2);
                return out;
            }
            pos += 8 + size;
        }
        return new short[0];
    }

    private static int le(byte[] b, int off, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) v = (v << 8) | (b[off + i] & 0xff);
        return v;
    }

    /** The Auth header the service expects: HMAC-SHA256 keyed as the client signs it. */
    static String signature(String clientId, String method) {
        char[] c = new StringBuilder(clientId).reverse().toString().toCharArray();
        for (int i = 0; i + 1 < c.length; i += 2) {
            char t = c[i];
            c[i] = c[i + 1];
            c[i + 1] = t;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((new String(c) + method).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal((clientId + method).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : null;
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

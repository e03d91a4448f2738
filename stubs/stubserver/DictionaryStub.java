package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the dictionary service, answering from the word list
 * stubs/data/dict/words.tsv:
 * <ul>
 * <li>dict-service.example GET /api/dictionary?query=: the look-up in the JSON that
 * evratix.android.query.parser.ResultParser2 reads ({"value":[{"bingid","name","meaningGroups":[...]}]},
 * one meaning group per section: 发音 US/UK, 快速释义 per part of speech, 英汉, 英英, 变形, 例句, and for
 * the words of stubs/data/dict/oxford.tsv 权威英汉双解, the dictionary entry, one group per part of speech).
 * With type=mt it answers the 翻译 section (the text and its translation, word by word). A word
 * that the list lacks gets the service's "not found" answer: no sections but the 提示 groups
 * 形近词 (words of like spelling) and 音近词 (words of like sound).</li>
 * <li>dict-service.example GET /api/sentences?query=&amp;offset=&amp;count=[&amp;filter=]: a page of the
 * word's example sentences (the 例句 section alone).</li>
 * <li>dict-service.example GET /api/websearch?query=: web pages about the word ({"webPages":{"value":[...]}}).</li>
 * <li>dict-service.example and dict-api.example GET /api/singleworddict?query=: the short entry
 * that evratix.android.dictionary.WordJsonParser reads ({"word":{"Key","Value":{"sig","def","pron"}}});
 * "not found" is {"word":null}.</li>
 * <li>api-host.example GET /api/Word?query=&amp;count=: the word's related words, that
 * evratix.android.dictionary.WordNeighboursParser reads ({"word","neighbours":[...]}), the other words
 * of the list by relatedness (see {@link #neighbours}); 404 for a word that the list lacks.</li>
 * <li>media.dictionary.example:8129 GET /en-us/KEY.mp3, /en-gb/KEY.mp3 (KEY the word, the audio id (bingid)
 * that the look-up gives, or its hash as the
 * app keys headword audio: md5 of its UTF-16LE text, each half of the digest reversed), /sentence/KEY.mp3
 * (and /en-us/KEY.mp3 for the older service's sentence SIG, the md5 of the sentence): a short tone, 404 for a key of no word.</li>
 * <li>dict.bing.com.cn GET /api/http/v2/KEY/en-us/zh-cn/lexicon/?q=, .../sentence/?q=&amp;offset=&amp;count=,
 * .../suggest/?q= and .../?q= (the whole result), format=application/xml: the older service's XML that
 * valnevia.android.query.parser.{LexParser, SentParser, SuggParser, MTParser} read (see {@link #v2}).</li>
 * </ul>
 * Other paths of a host that another stub also serves go on to that stub.
 */
public final class DictionaryStub {
    public static final String SERVICE_HOST = "dict-service.example";
    public static final String API_HOST = "dict-api.example";
    public static final String AUDIO_HOST = "media.dictionary.example";
    /** The app's API host, whose /api/Word (related words) this stub serves. */
    public static final String WORD_HOST = "api-host.example";
    /** The older (v2, XML) dictionary service. */
    public static final String V2_HOST = "dict.bing.com.cn";

    private static final File DATA = new File(System.getProperty("stub.data", "stubs/data"), "dict");

    /** One headword of the word list. */
    public static final class Word {
        public final String word;
        public final String us;
        public final String uk;
        /** part of speech (abbreviation) -> Chinese senses */
        public final Map<String, List<String>> chinese = new LinkedHashMap<>();
        /** part of speech (abbreviation) -> English senses */
        public final Map<String, List<String>> english = new LinkedHashMap<>();
        /** label -> form, e.g. 过去式 -> ran */
        public final Map<String, String> forms = new LinkedHashMap<>();
        /** English, Chinese */
        public final List<String[]> sentences = new ArrayList<>();

        Word(String[] f) {
            word = f[0];
            us = f[1];
            uk = f[2];
            senses(f[3], chinese);
            senses(f[4], english);
            for (String p : split(f[5])) {
                int i = p.indexOf(':');
                forms.put(p.substring(0, i), p.substring(i + 1));
            }
            for (String p : split(f[6])) {
                int i = p.indexOf('=');
                sentences.add(new String[] {p.substring(0, i), p.substring(i + 1)});
            }
        }

        private static void senses(String field, Map<String, List<String>> into) {
            for (String p : split(field)) {
                int i = p.indexOf(':');
                List<String> list = new ArrayList<>();
                for (String s : p.substring(i + 1).split("；")) list.add(s);
                into.put(p.substring(0, i), list);
            }
        }

        private static String[] split(String field) {
            return field.isEmpty() ? new String[0] : field.split("\\|");
        }

        /** The first Chinese sense, e.g. 你好. */
        public String firstSense() {
            return chinese.isEmpty() ? "" : chinese.values().iterator().next().get(0);
        }

        /** The Chinese senses joined as the auto suggestion shows them, e.g. "int. 你好；喂; n. 招呼；问候". */
        public String quickDefinition() {
            StringBuilder b = new StringBuilder();
            for (Map.Entry<String, List<String>> e : chinese.entrySet()) {
                if (b.length() > 0) b.append("; ");
                b.append(e.getKey()).append(' ').append(String.join("；", e.getValue()));
            }
            return b.toString();
        }
    }

    private static final Map<String, String> POS_NAMES = new LinkedHashMap<>();

    static {
        POS_NAMES.put("n.", "名词");
        POS_NAMES.put("v.", "动词");
        POS_NAMES.put("adj.", "形容词");
        POS_NAMES.put("adv.", "副词");
        POS_NAMES.put("prep.", "介词");
        POS_NAMES.put("pron.", "代词");
        POS_NAMES.put("conj.", "连词");
        POS_NAMES.put("int.", "感叹词");
    }

    private static Map<String, Word> words;
    /** word -> its dictionary entry's senses (part of speech, grammar label, English, Chinese, example). */
    private static Map<String, List<String[]>> oxford;

    private DictionaryStub() {
    }

    public static synchronized void install() throws IOException {
        words();
        StubServer.chain(DictionaryStub.class, SERVICE_HOST, DictionaryStub::service);
        StubServer.chain(DictionaryStub.class, API_HOST, DictionaryStub::service);
        StubServer.chain(DictionaryStub.class, AUDIO_HOST, DictionaryStub::audio);
        StubServer.chain(DictionaryStub.class, V2_HOST, DictionaryStub::v2);
        StubServer.chain(DictionaryStub.class, WORD_HOST, DictionaryStub::related);
        StubServer.start();
    }

    /** The word list, read once. */
    public static synchronized Map<String, Word> words() throws IOException {
        if (words == null) {
            Map<String, Word> all = new LinkedHashMap<>();
            for (String line : Files.readAllLines(new File(DATA, "words.tsv").toPath(), StandardCharsets.UTF_8)) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                Word w = new Word(line.split("\t", -1));
                all.put(w.word.toLowerCase(Locale.ROOT), w);
            }
            words = all;
            Map<String, List<String[]>> entries = new LinkedHashMap<>();
            for (String line : Files.readAllLines(new File(DATA, "oxford.tsv").toPath(), StandardCharsets.UTF_8)) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\t", -1);
                entries.computeIfAbsent(f[0].toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(f);
            }
            oxford = entries;
        }
        return words;
    }

    private static Word find(String query) throws IOException {
        return query == null ? null : words().get(query.trim().toLowerCase(Locale.ROOT));
    }

    /** Returns null where the path isn't the dictionary's, so the host's other stub answers it. */
    private static StubServer.Response service(StubServer.Request req) throws IOException {
        String path = req.path.toLowerCase(Locale.ROOT);
        String query = req.param("query");
        switch (path) {
            case "/api/dictionary":
                if ("mt".equalsIgnoreCase(req.param("type"))) return json(translation(query));
                Word w = find(query);
                return json(w == null ? notFound(query) : entry(w));
            case "/api/sentences":
                return json(sentences(query, req.param("filter"), number(req.param("offset"), 0), number(req.param("count"), 10)));
            case "/api/websearch":
                return json(webPages(query, number(req.param("count"), 2)));
            case "/api/singleworddict":
                return json(singleWord(find(query)));
            default:
                return null;
        }
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static StubServer.Response json(JsonObject o) {
        return StubServer.Response.text(200, "application/json; charset=utf-8", o.toString());
    }

    /** {"value":[{"bingid","name","meaningGroups":[...]}]} */
    private static JsonObject answer(String name, String id, JsonArray groups) {
        JsonObject v = new JsonObject();
        v.addProperty("bingid", id);
        v.addProperty("name", name);
        v.add("meaningGroups", groups);
        JsonArray value = new JsonArray();
        value.add(v);
        JsonObject root = new JsonObject();
        root.add("value", value);
        return root;
    }

    /** A meaning group: partsOfSpeech[0] = {name, description}, meanings[0].richDefinitions = defs. */
    private static JsonObject group(String name, String description, JsonArray richDefinitions) {
        JsonObject pos = new JsonObject();
        pos.addProperty("name", name);
        pos.addProperty("description", description);
        JsonArray poses = new JsonArray();
        poses.add(pos);
        JsonObject meaning = new JsonObject();
        meaning.add("richDefinitions", richDefinitions);
        JsonArray meanings = new JsonArray();
        meanings.add(meaning);
        JsonObject g = new JsonObject();
        g.add("partsOfSpeech", poses);
        g.add("meanings", meanings);
        return g;
    }

    private static JsonObject fragments(List<String> texts) {
        JsonArray frags = new JsonArray();
        for (String t : texts) {
            JsonObject f = new JsonObject();
            f.addProperty("text", t);
            frags.add(f);
        }
        JsonObject def = new JsonObject();
        def.add("fragments", frags);
        return def;
    }

    private static JsonArray one(JsonObject def) {
        JsonArray a = new JsonArray();
        a.add(def);
        return a;
    }

    private static JsonObject examples(String... items) {
        JsonArray ex = new JsonArray();
        for (String s : items) ex.add(s);
        JsonObject def = new JsonObject();
        def.add("examples", ex);
        return def;
    }

    private static String posName(String abbreviation) {
        String name = POS_NAMES.get(abbreviation);
        return name == null ? abbreviation : name;
    }

    static JsonObject entry(Word w) {
        JsonArray groups = new JsonArray();
        groups.add(group("US", "发音", one(fragments(List.of(w.us)))));
        groups.add(group("UK", "发音", one(fragments(List.of(w.uk)))));
        for (Map.Entry<String, List<String>> e : w.chinese.entrySet()) {
            groups.add(group(posName(e.getKey()), "快速释义", one(fragments(e.getValue()))));
        }
        // 英汉 and 英英 name the part of speech without its dot: the pages add it
        for (Map.Entry<String, List<String>> e : w.chinese.entrySet()) {
            JsonArray defs = new JsonArray();
            for (String s : e.getValue()) defs.add(fragments(List.of(s)));
            groups.add(group(e.getKey().replace(".", ""), "英汉", defs));
        }
        for (Map.Entry<String, List<String>> e : w.english.entrySet()) {
            JsonArray defs = new JsonArray();
            for (String s : e.getValue()) defs.add(fragments(List.of(s)));
            groups.add(group(e.getKey().replace(".", ""), "英英", defs));
        }
        if (!w.forms.isEmpty()) {
            List<String> forms = new ArrayList<>();
            for (Map.Entry<String, String> e : w.forms.entrySet()) forms.add(e.getKey() + ":" + e.getValue());
            groups.add(group("变形", "", one(fragments(forms))));
        }
        groups.add(sentenceGroup(w, null, 0, w.sentences.size()));
        for (JsonObject g : oxfordGroups(w)) groups.add(g);
        return answer(w.word, id(w.word), groups);
    }

    /**
     * 权威英汉双解: one group per part of speech of the word's entry, each sense a rich definition
     * whose subDefinitions EntryParser reads: GrammarLabels [label], Definition [English, Chinese],
     * Examples/Sentence [Chinese, English].
     */
    private static List<JsonObject> oxfordGroups(Word w) {
        Map<String, JsonArray> byPos = new LinkedHashMap<>();
        for (String[] f : oxford.getOrDefault(w.word.toLowerCase(Locale.ROOT), List.of())) {
            JsonArray subs = new JsonArray();
            if (!f[2].isEmpty()) subs.add(labelled(fragments(List.of(f[2])), "GrammarLabels"));
            subs.add(labelled(fragments(List.of(f[3], f[4])), "Definition"));
            if (!f[5].isEmpty()) {
                int i = f[5].indexOf('=');
                subs.add(labelled(fragments(List.of(f[5].substring(i + 1), f[5].substring(0, i))), "Examples", "Sentence"));
            }
            JsonObject sense = new JsonObject();
            sense.add("subDefinitions", subs);
            byPos.computeIfAbsent(f[1], k -> new JsonArray()).add(sense);
        }
        List<JsonObject> groups = new ArrayList<>();
        for (Map.Entry<String, JsonArray> e : byPos.entrySet()) groups.add(group(posName(e.getKey()), "权威英汉双解", e.getValue()));
        return groups;
    }

    private static JsonObject labelled(JsonObject def, String... domains) {
        JsonArray d = new JsonArray();
        for (String s : domains) d.add(s);
        def.add("domains", d);
        return def;
    }

    /** api-host.example /api/Word?query=&count=: {"word","neighbours":[...]}, or 404 for a word that the list lacks. */
    private static StubServer.Response related(StubServer.Request req) throws IOException {
        if (!req.path.equalsIgnoreCase("/api/Word")) return null;
        Word w = find(req.param("query"));
        if (w == null) return StubServer.Response.text(404, "text/plain", "no word " + req.param("query"));
        JsonArray neighbours = new JsonArray();
        for (String n : neighbours(w, number(req.param("count"), 19))) neighbours.add(n);
        JsonObject root = new JsonObject();
        root.addProperty("word", w.word);
        root.add("neighbours", neighbours);
        return json(root);
    }

    /**
     * The other words of the list, nearest first, as the service lists a word's nearest neighbours: a
     * point for each Chinese character that their senses share, and two for each sentence of one that
     * names the other (or a form of it). Ties keep the list's order.
     */
    static List<String> neighbours(Word w, int count) throws IOException {
        Map<Word, Integer> score = new LinkedHashMap<>();
        java.util.Set<Integer> mine = hanOf(w);
        for (Word o : words().values()) {
            if (o == w) continue;
            java.util.Set<Integer> shared = hanOf(o);
            shared.retainAll(mine);
            score.put(o, 2 * (mentions(w, o) + mentions(o, w)) + shared.size());
        }
        List<Word> others = new ArrayList<>(score.keySet());
        others.sort((a, b) -> score.get(b) - score.get(a));
        List<String> names = new ArrayList<>();
        for (Word o : others) if (names.size() < count) names.add(o.word);
        return names;
    }

    /** The Chinese characters of the word's senses. */
    private static java.util.Set<Integer> hanOf(Word w) {
        java.util.Set<Integer> han = new java.util.HashSet<>();
        for (List<String> senses : w.chinese.values()) {
            for (String s : senses) s.codePoints().filter(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN).forEach(han::add);
        }
        return han;
    }

    /** How many of {@code in}'s sentences name {@code word} or one of its forms. */
    private static int mentions(Word in, Word word) {
        List<String> names = new ArrayList<>(word.forms.values());
        names.add(word.word);
        int n = 0;
        for (String[] s : in.sentences) {
            for (String token : s[0].toLowerCase(Locale.ROOT).split("[^a-z']+")) {
                if (names.stream().anyMatch(x -> x.equalsIgnoreCase(token))) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    /** 例句: each sentence as examples [English, word, Chinese, audio URL]. */
    private static JsonObject sentenceGroup(Word w, String filter, int offset, int count) {
        JsonArray defs = new JsonArray();
        int seen = 0;
        for (String[] s : w.sentences) {
            if (filter != null && !filter.isEmpty() && !s[0].toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT))) continue;
            if (seen++ < offset) continue;
            if (defs.size() >= count) break;
            defs.add(examples(s[0], w.word, s[1], "http://" + AUDIO_HOST + ":8129/sentence/" + md5(s[0]) + ".mp3"));
        }
        return group("例句", "例句", defs);
    }

    static JsonObject sentences(String query, String filter, int offset, int count) throws IOException {
        Word w = find(query);
        JsonArray groups = new JsonArray();
        if (w != null) groups.add(sentenceGroup(w, filter, offset, count));
        return answer(query == null ? "" : query, w == null ? "" : id(w.word), groups);
    }

    /** 翻译: the text and its translation, each known word by its first sense, others kept. */
    static JsonObject translation(String text) throws IOException {
        String source = text == null ? "" : text.trim();
        JsonArray groups = new JsonArray();
        groups.add(group("翻译", "", one(fragments(List.of(source, target(source))))));
        return answer(source, "", groups);
    }

    /** The translation of a text: each known word by its first sense, others kept. */
    private static String target(String source) throws IOException {
        StringBuilder target = new StringBuilder();
        for (String token : source.split("\\s+")) {
            if (token.isEmpty()) continue;
            Word w = find(token.replaceAll("[^A-Za-z']", ""));
            target.append(w == null ? token : w.firstSense());
        }
        return target.toString();
    }

    /** The service's "not found": 形近词 (edit distance of at most 2) and 音近词 (same sound key). */
    static JsonObject notFound(String query) throws IOException {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        JsonArray spelled = new JsonArray();
        JsonArray sounded = new JsonArray();
        for (Word w : words().values()) {
            String def = w.quickDefinition().replace("; ", "$$");
            if (distance(q, w.word) <= 2) spelled.add(examples(w.word, def));
            if (!q.isEmpty() && soundKey(q).equals(soundKey(w.word))) sounded.add(examples(w.word, def));
        }
        JsonArray groups = new JsonArray();
        if (spelled.size() > 0) groups.add(group("形近词", "提示", spelled));
        if (sounded.size() > 0) groups.add(group("音近词", "提示", sounded));
        return answer(query == null ? "" : query, "", groups);
    }

    static JsonObject webPages(String query, int count) throws IOException {
        Word w = find(query);
        JsonArray value = new JsonArray();
        if (w != null) {
            for (String[] s : w.sentences) {
                if (value.size() >= count) break;
                JsonObject page = new JsonObject();
                page.addProperty("name", s[0]);
                page.addProperty("url", "https://" + SERVICE_HOST + "/pages/" + w.word + "/" + value.size());
                page.addProperty("displayUrl", SERVICE_HOST + "/pages/" + w.word);
                page.addProperty("snippet", s[0] + " " + s[1]);
                value.add(page);
            }
        }
        JsonObject pages = new JsonObject();
        pages.add("value", value);
        JsonObject root = new JsonObject();
        root.add("webPages", pages);
        return root;
    }

    /** {"word":{"Key":word,"Value":{"sig","def":{pos:senses},"pron":{"US","UK"}}}}, or {"word":null}. */
    static JsonObject singleWord(Word w) {
        JsonObject root = new JsonObject();
        if (w == null) {
            root.add("word", null);
            return root;
        }
        JsonObject def = new JsonObject();
        // the part of speech without its dot, as for 英汉: the popups add it
        for (Map.Entry<String, List<String>> e : w.chinese.entrySet()) def.addProperty(e.getKey().replace(".", ""), String.join("；", e.getValue()));
        JsonObject pron = new JsonObject();
        pron.addProperty("US", w.us);
        pron.addProperty("UK", w.uk);
        JsonObject value = new JsonObject();
        value.addProperty("sig", audioKey(w.word.toLowerCase(Locale.ROOT)));
        value.add("def", def);
        value.add("pron", pron);
        JsonObject entry = new JsonObject();
        entry.addProperty("Key", w.word);
        entry.add("Value", value);
        root.add("word", entry);
        return root;
    }

    /**
     * The older service, /api/http/v2/KEY/en-us/zh-cn/[lexicon/|sentence/]?q=: XML. The lexicon is
     * {@code <RS><LEX>} (query Q; headword HW with V, DEF, SIG (audio key); PRON with L US/UK and V;
     * Chinese senses as SENS (POS, SEN/D) inside C_DEF, English senses as SENS after it; forms as
     * INF/IE with the label in T; an empty THES); the sentences are {@code <RS><SENT>} of SENT_P (R,
     * D English, S/D Chinese, T with URL and SIG, M the media kind 1, audio). The whole result
     * is {@code <RSS>}: MT (the translation in T, for Chinese text or words that are no word of the list), RS with the
     * lexicon and the first sentences, and SUGG (HW with V, DEF) of words of like spelling or sound;
     * suggest/ answers AS, the words that start with the text (HW with V, DEF: the senses joined by $$).
     * An unknown word has a LEX with its Q alone (no senses), as the service answers "not found".
     */
    private static StubServer.Response v2(StubServer.Request req) throws IOException {
        String path = req.path.toLowerCase(Locale.ROOT);
        if (!path.startsWith("/api/http/v2/")) return null;
        String[] parts = path.substring("/api/http/v2/".length()).split("/");
        if (parts.length < 3 || !parts[1].equals("en-us") || !parts[2].equals("zh-cn")) return null;
        String kind = parts.length > 3 ? parts[3] : "";
        String q = req.param("q") == null ? "" : req.param("q").trim();
        Word w = find(q);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        switch (kind) {
            case "lexicon":
                x.append("<RS>").append(lexXml(q, w)).append("</RS>");
                break;
            case "sentence":
                x.append("<RS>").append(sentXml(w, number(req.param("offset"), 0), number(req.param("count"), 10))).append("</RS>");
                break;
            case "suggest":
                x.append("<AS>");
                int n = 0;
                for (Word s : words().values()) {
                    if (q.isEmpty() || !s.word.toLowerCase(Locale.ROOT).startsWith(q.toLowerCase(Locale.ROOT)) || n++ >= 10) continue;
                    x.append("<HW><V>").append(esc(s.word)).append("</V><DEF>")
                            .append(esc(s.quickDefinition().replace("; ", "$$"))).append("</DEF></HW>");
                }
                x.append("</AS>");
                break;
            case "":
                x.append("<RSS>");
                if (w == null && (q.matches(".*\\s.*") || hasHan(q))) {
                    x.append("<MT><T>").append(esc(q)).append("</T><T>").append(esc(mt(q))).append("</T></MT>");
                }
                x.append("<RS>").append(lexXml(q, w)).append(sentXml(w, 0, 10)).append("</RS>");
                if (w == null) x.append(suggXml(q));
                x.append("</RSS>");
                break;
            default:
                return null;
        }
        return StubServer.Response.text(200, "application/xml; charset=utf-8", x.toString());
    }

    /** Machine translation: Chinese text by the headword that has it as a sense, other text as {@link #target}. */
    private static String mt(String q) throws IOException {
        if (hasHan(q)) {
            for (Word w : words().values()) {
                for (List<String> senses : w.chinese.values()) if (senses.contains(q)) return w.word;
            }
            return q;
        }
        return target(q);
    }

    private static boolean hasHan(String text) {
        return text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
    }

    private static String lexXml(String q, Word w) {
        StringBuilder x = new StringBuilder("<LEX><Q>").append(esc(q)).append("</Q>");
        if (w == null) return x.append("</LEX>").toString();
        x.append("<HW><V>").append(esc(w.word)).append("</V><DEF>").append(esc(w.quickDefinition()))
                .append("</DEF><SIG>").append(audioKey(w.word.toLowerCase(Locale.ROOT))).append("</SIG></HW>");
        x.append("<PRON><L>US</L><V>").append(esc(w.us)).append("</V></PRON>");
        x.append("<PRON><L>UK</L><V>").append(esc(w.uk)).append("</V></PRON>");
        x.append("<C_DEF>").append(sensXml(w.chinese)).append("</C_DEF>").append(sensXml(w.english));
        for (Map.Entry<String, String> e : w.forms.entrySet()) {
            x.append("<INF><IE>").append(esc(e.getValue())).append("</IE><T>").append(esc(e.getKey())).append("</T></INF>");
        }
        return x.append("<THES></THES></LEX>").toString();
    }

    private static String sensXml(Map<String, List<String>> senses) {
        StringBuilder x = new StringBuilder();
        for (Map.Entry<String, List<String>> e : senses.entrySet()) {
            x.append("<SENS><POS>").append(esc(e.getKey())).append("</POS>");
            int rank = 0;
            for (String s : e.getValue()) x.append("<SEN><R>").append(++rank).append("</R><D>").append(esc(s)).append("</D></SEN>");
            x.append("</SENS>");
        }
        return x.toString();
    }

    private static String sentXml(Word w, int offset, int count) {
        StringBuilder x = new StringBuilder("<SENT>");
        for (int i = offset; w != null && i < w.sentences.size() && i < offset + count; i++) {
            String[] s = w.sentences.get(i);
            String sig = md5(s[0]);
            x.append("<SENT_P><R>").append(i + 1).append("</R><D>")
                    .append(esc(s[0])).append("</D><S><D>").append(esc(s[1])).append("</D></S><T><URL>http://")
                    .append(AUDIO_HOST).append(":8129/sentence/").append(sig).append(".mp3</URL><SIG>").append(sig)
                    .append("</SIG></T><M>1</M></SENT_P>");
        }
        return x.append("</SENT>").toString();
    }

    /** SUGG: the words of like spelling (edit distance of at most 2) or sound, as the "not found" answer lists them. */
    private static String suggXml(String q) throws IOException {
        String query = q.toLowerCase(Locale.ROOT);
        StringBuilder x = new StringBuilder("<SUGG>");
        for (Word w : words().values()) {
            if (distance(query, w.word) <= 2 || (!query.isEmpty() && soundKey(query).equals(soundKey(w.word)))) {
                x.append("<HW><V>").append(esc(w.word)).append("</V><DEF>").append(esc(w.quickDefinition())).append("</DEF></HW>");
            }
        }
        return x.append("</SUGG>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A short tone for the pronunciation of a word of the list (by word, audio id or md5), else 404. */
    private static StubServer.Response audio(StubServer.Request req) throws IOException {
        String path = req.path;
        int slash = path.lastIndexOf('/');
        if (!path.endsWith(".mp3") || slash < 0) return null;
        String key = path.substring(slash + 1, path.length() - 4).toLowerCase(Locale.ROOT);
        String folder = path.substring(0, slash);
        for (Word w : words().values()) {
            String word = w.word.toLowerCase(Locale.ROOT);
            boolean hit = folder.equals("/sentence") ? sentenceKeyOf(w, key)
                    : (key.equals(word) || key.equals(id(word)) || key.equalsIgnoreCase(audioKey(word)) || sentenceKeyOf(w, key));
            if (hit) return new StubServer.Response(200, "audio/wav", tone(folder.endsWith("en-gb") ? 330 : 440));
        }
        return StubServer.Response.text(404, "text/plain", "no audio " + key);
    }

    private static boolean sentenceKeyOf(Word w, String key) {
        for (String[] s : w.sentences) if (md5(s[0]).equals(key)) return true;
        return false;
    }

    /** 0.2 s of a sine tone, 8 kHz 8-bit mono WAV. */
    private static byte[] tone(int hz) {
        int n = 1600;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        int32(out, 36 + n);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        int32(out, 16);
        out.write(1);
        out.write(0);
        out.write(1);
        out.write(0);
        int32(out, 8000);
        int32(out, 8000);
        out.write(1);
        out.write(0);
        out.write(8);
        out.write(0);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        int32(out, n);
        for (int i = 0; i < n; i++) out.write((int) (128 + 60 * Math.sin(2 * Math.PI * hz * i / 8000.0)));
        return out.toByteArray();
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        for (int i = 0; i < 4; i++) out.write((v >> (8 * i)) & 0xff);
    }

    private static int distance(String a, String b) {
        int[] prev = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) prev[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int[] cur = new int[b.length() + 1];
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == Character.toLowerCase(b.charAt(j - 1)) ? 0 : 1;
                cur[j] = Math.min(Math.min(cur[j - 1] + 1, prev[j] + 1), prev[j - 1] + cost);
            }
            prev = cur;
        }
        return prev[b.length()];
    }

    /** Soundex: the first letter and the codes of the next consonant sounds, e.g. helo, hello -> H400. */
    static String soundKey(String word) {
        String s = word.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "");
        if (s.isEmpty()) return "";
        String codes = "01230120022455012623010202";
        StringBuilder key = new StringBuilder().append(s.charAt(0));
        char last = codes.charAt(s.charAt(0) - 'A');
        for (int i = 1; i < s.length() && key.length() < 4; i++) {
            char c = s.charAt(i);
            char code = codes.charAt(c - 'A');
            if (code != '0' && code != last) key.append(code);
            if (c != 'H' && c != 'W') last = code;
        }
        while (key.length() < 4) key.append('0');
        return key.toString();
    }

    private static String id(String word) {
        return md5("bingid:" + word.toLowerCase(Locale.ROOT)).substring(0, 16);
    }

    /** The app's audio key of a headword: md5 of UTF-16LE, bytes 7..0 then 15..8, upper-case hex. */
    static String audioKey(String word) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(word.getBytes(StandardCharsets.UTF_16LE));
            StringBuilder b = new StringBuilder();
            for (int i = 7; i >= 0; i--) b.append(String.format("%02X", d[i]));
            for (int i = 15; i >= 8; i--) b.append(String.format("%02X", d[i]));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

}

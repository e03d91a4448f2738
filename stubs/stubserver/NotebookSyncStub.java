package stubserver;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the notebook sync service (host notebook-sync.example, POST /FreshWords/Update with
 * the form fields userID, method, dictTableID, Data, format), which widget.CloudSync calls. It keeps
 * each user's notebooks, starting from stubs/data/wordlist/cloud-notebooks.txt:
 * requestDictInfo lists them (GUID and last change, JSON); mergeDict merges the posted notebook XML
 * into the kept copy (word by word, the later change wins, deletions are kept as marks) and answers
 * with the merged notebook; updateWord merges the posted words only. A request without a user, an
 * unknown method, or a mergeDict of a notebook that neither side has, is refused (400/404).
 * The sentence books (api.example POST /Sentence/Update, module.sentence.SentenceSync; fields userID,
 * sentenceType, method, dictTableID, data) are kept per user and sentence type and served alike:
 * requestDictInfo lists them (JSON), mergeDict merges the posted book sentence by sentence and
 * answers with the merged book (XML), updateDict merges the posted sentences only.
 */
public final class NotebookSyncStub {
    public static final String HOST = "notebook-sync.example";
    private static final File DATA = new File(System.getProperty("stub.data", "stubs/data"), "wordlist");

    /** user id -> GUID -> notebook. */
    private static final Map<String, Map<String, Notebook>> USERS = new LinkedHashMap<>();

    private NotebookSyncStub() {
    }

    public static synchronized void install() throws IOException {
        if (USERS.isEmpty()) load();
        StubServer.register(HOST, NotebookSyncStub::handle);
        StubServer.chain(NotebookSyncStub.class, "api.example",
                req -> req.path.equalsIgnoreCase("/Sentence/Update") ? sentences(req) : null);
        StubServer.start();
    }

    /** The words (head word -> deleted mark) that the service holds in a user's notebook; empty when none. */
    public static synchronized Map<String, Boolean> words(String user, String guid) {
        Map<String, Boolean> out = new LinkedHashMap<>();
        Notebook nb = USERS.getOrDefault(user, new LinkedHashMap<>()).get(guid);
        if (nb != null) for (Word w : nb.words.values()) out.put(w.headWord, w.deleted);
        return out;
    }

    static final class Word {
        String headWord = "";
        String definition = "";
        String phonetic = "";
        String note = "";
        boolean deleted;
        long modified;
        int unit;
        int correct;
        int wrong;
        /** The word's WordUnit element as the app posted it (phonetics and tests included); null for seeded words. */
        String xml;
    }

    static final class Notebook {
        String guid;
        String name = "";
        boolean isDefault;
        boolean deleted;
        boolean readOnly;
        long created;
        long modified;
        String device = "";
        final Map<String, Word> words = new LinkedHashMap<>();
    }

    /** user id and sentence type -> GUID -> sentence book. */
    private static final Map<String, Map<String, Notebook>> SENTENCE_BOOKS = new LinkedHashMap<>();

    /**
     * The sentence-book service. A book is kept as a Notebook whose device field holds the book's
     * Type and whose words are its sentences by key, merged as the notebooks are.
     */
    static synchronized StubServer.Response sentences(StubServer.Request req) {
        String user = req.param("userID");
        String type = req.param("sentenceType");
        String method = req.param("method");
        if (user == null || user.isEmpty() || user.equals("null") || type == null || method == null) {
            return StubServer.Response.text(400, "text/plain", "invalid request");
        }
        Map<String, Notebook> books = SENTENCE_BOOKS.computeIfAbsent(user + "\t" + type, k -> new LinkedHashMap<>());
        return serve(books, method, req.param("dictTableID"), req.param("data"), SENTENCE_BOOK);
    }

    /**
     * A posted SentenceBook: the book's fields go to the Notebook's, its Type to device; each
     * Sentence's XML is kept under its key (Signature and RelatedWord), its IsDeleted and
     * LastModifiedTime read for the merge.
     */
    private static Notebook parseSentenceBook(String xml) throws Exception {
        Element root = root(xml);
        Notebook b = book(root, "IsDeleted", "Type");
        NodeList list = root.getElementsByTagName("Sentence");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            Word s = new Word();
            s.headWord = text(e, "Signature") + " " + text(e, "RelatedWord");
            s.deleted = Boolean.parseBoolean(text(e, "IsDeleted"));
            String time = text(e, "LastModifiedTime");
            s.modified = time.matches("\\d+") ? Long.parseLong(time) : parseTime(time);
            s.xml = serialize(e).replaceFirst("<LastModifiedTime>[^<]*</LastModifiedTime>",
                    "<LastModifiedTime>" + s.modified + "</LastModifiedTime>");
            b.words.put(s.headWord, s);
        }
        return b;
    }

    /** The sentence book in the XML that SentenceBookXml.readBook reads (a sentence's time in milliseconds). */
    private static String sentenceBookXml(Notebook b) {
        StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='yes' ?><SentenceBook>");
        el(sb, "IsDefault", String.valueOf(b.isDefault));
        el(sb, "IsDeleted", String.valueOf(b.deleted));
        sb.append("<Sentences>");
        for (Word s : b.words.values()) sb.append(s.xml);
        sb.append("</Sentences>");
        bookFields(sb, b, "Type");
        return sb.append("</SentenceBook>").toString();
    }

    private static void load() throws IOException {
        File f = new File(DATA, "cloud-notebooks.txt");
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] c = line.split("\t");
            Notebook nb = USERS.computeIfAbsent(c[0], k -> new LinkedHashMap<>()).computeIfAbsent(c[1], g -> {
                Notebook n = new Notebook();
                n.guid = g;
                return n;
            });
            nb.name = c[2];
            Word w = new Word();
            w.headWord = c[3];
            w.definition = c[4];
            w.modified = parseTime(c[5]);
            nb.words.put(w.headWord, w);
            nb.created = nb.created == 0 ? w.modified : Math.min(nb.created, w.modified);
            nb.modified = Math.max(nb.modified, w.modified);
        }
    }

    static synchronized StubServer.Response handle(StubServer.Request req) {
        if (!req.path.equalsIgnoreCase("/FreshWords/Update")) {
            return StubServer.Response.text(404, "text/plain", "not found");
        }
        String user = req.param("userID");
        String method = req.param("method");
        if (user == null || user.isEmpty() || user.equals("null") || method == null) {
            return StubServer.Response.text(400, "text/plain", "invalid request");
        }
        Map<String, Notebook> books = USERS.computeIfAbsent(user, k -> new LinkedHashMap<>());
        return serve(books, method, req.param("dictTableID"), req.param("Data"), NOTEBOOK);
    }

    /** How one service names and writes its books. */
    private abstract static class Kind {
        /** The info list's outer name and each entry's name; the method that merges posted entries only. */
        final String unit, name, update;

        Kind(String unit, String name, String update) {
            this.unit = unit;
            this.name = name;
            this.update = update;
        }

        abstract Notebook parse(String xml) throws Exception;

        abstract String xml(Notebook b);
    }

    private static final Kind NOTEBOOK = new Kind("NotebookUnit", "Notebook", "updateWord") {
        Notebook parse(String xml) throws Exception { return NotebookSyncStub.parse(xml); }
        String xml(Notebook b) { return toXml(b); }
    };

    private static final Kind SENTENCE_BOOK = new Kind("SentenceBook", "SentenceBook", "updateDict") {
        Notebook parse(String xml) throws Exception { return parseSentenceBook(xml); }
        String xml(Notebook b) { return sentenceBookXml(b); }
    };

    /** A method of either service on one user's books. */
    private static StubServer.Response serve(Map<String, Notebook> books, String method, String guid, String data, Kind kind) {
        try {
            if (method.equals("requestDictInfo")) {
                return StubServer.Response.text(200, "application/json", info(books, kind));
            } else if (method.equals("mergeDict")) {
                if (guid == null || guid.isEmpty()) return StubServer.Response.text(400, "text/plain", "no dictTableID");
                Notebook posted = data == null || data.isEmpty() ? null : kind.parse(data);
                Notebook kept = books.get(guid);
                if (posted == null && kept == null) return StubServer.Response.text(404, "text/plain", "no " + kind.name + " " + guid);
                if (posted != null) kept = merge(books, guid, posted, true);
                return StubServer.Response.text(200, "text/xml", kind.xml(kept));
            } else if (method.equals(kind.update)) {
                if (guid == null || guid.isEmpty() || data == null) return StubServer.Response.text(400, "text/plain", "no data");
                merge(books, guid, kind.parse(data), false);
                return StubServer.Response.text(200, "text/plain", "true");
            }
            return StubServer.Response.text(400, "text/plain", "unknown method " + method);
        } catch (Exception e) {
            return StubServer.Response.text(400, "text/plain", "bad data: " + e);
        }
    }

    /** Merges posted into the kept copy: each word by its later change; whole notebooks also take the later name and flags. */
    private static Notebook merge(Map<String, Notebook> books, String guid, Notebook posted, boolean whole) {
        Notebook kept = books.get(guid);
        if (kept == null) {
            kept = new Notebook();
            kept.guid = guid;
            kept.name = posted.name;
            kept.created = posted.created;
            kept.device = posted.device;
            books.put(guid, kept);
        }
        if (whole && posted.modified >= kept.modified) {
            kept.name = posted.name;
            kept.deleted = posted.deleted;
            kept.isDefault = posted.isDefault;
            kept.readOnly = posted.readOnly;
            kept.device = posted.device;
        }
        for (Word w : posted.words.values()) {
            Word old = kept.words.get(w.headWord);
            if (old == null || w.modified >= old.modified) kept.words.put(w.headWord, w);
        }
        long latest = Math.max(kept.modified, posted.modified);
        for (Word w : kept.words.values()) latest = Math.max(latest, w.modified);
        kept.modified = latest;
        return kept;
    }

    private static String info(Map<String, Notebook> books, Kind kind) {
        StringBuilder list = new StringBuilder();
        for (Notebook nb : books.values()) {
            if (list.length() > 0) list.append(',');
            list.append("{\"" + kind.name + "ID\":").append(json(nb.guid))
                    .append(",\"LastModifiedTime\":").append(json(formatTime(nb.modified))).append('}');
        }
        // One book is an object, more are an array, as the service answers.
        String entries = books.size() == 1 ? list.toString() : "[" + list + "]";
        return "{\"" + kind.unit + "\":{\"" + kind.name + "Count\":" + books.size() + ",\"" + kind.name + "InfoList\":"
                + (books.isEmpty() ? "{}" : "{\"" + kind.name + "Info\":" + entries + "}") + "}}";
    }

    private static Element root(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setExpandEntityReferences(false);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    /** A book's own fields, which the notebook and the sentence book name alike but for its deleted flag and device. */
    private static Notebook book(Element root, String deletedTag, String deviceTag) {
        Notebook b = new Notebook();
        b.guid = text(root, "GUID");
        b.name = text(root, "DisplayName");
        b.isDefault = Boolean.parseBoolean(text(root, "IsDefault"));
        b.deleted = Boolean.parseBoolean(text(root, deletedTag));
        b.created = parseTime(text(root, "CreateTime"));
        b.modified = parseTime(text(root, "LastModifiedTime"));
        b.device = text(root, deviceTag);
        return b;
    }

    private static Notebook parse(String xml) throws Exception {
        Element root = root(xml);
        Notebook nb = book(root, "DeletedFlag", "LastModifiedDevice");
        nb.readOnly = Boolean.parseBoolean(text(root, "IsReadOnly"));
        NodeList units = root.getElementsByTagName("WordUnit");
        for (int i = 0; i < units.getLength(); i++) {
            Element u = (Element) units.item(i);
            Word w = new Word();
            w.headWord = text(u, "HeadWord");
            w.definition = text(u, "QuickDefinition");
            w.note = text(u, "Note");
            w.phonetic = text(u, "Phonetic");
            w.deleted = Boolean.parseBoolean(text(u, "DeletedFlag"));
            w.modified = parseTime(text(u, "LastModifiedTime"));
            w.unit = number(text(u, "UNIT"));
            w.correct = number(text(u, "CorrectCountInTest"));
            w.wrong = number(text(u, "WrongCountInTest"));
            w.xml = serialize(u);
            if (!w.headWord.isEmpty()) nb.words.put(w.headWord, w);
        }
        return nb;
    }

    private static String serialize(Element e) throws Exception {
        javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
        java.io.StringWriter out = new java.io.StringWriter();
        t.transform(new javax.xml.transform.dom.DOMSource(e), new javax.xml.transform.stream.StreamResult(out));
        return out.toString();
    }

    /** The text of the first direct child element of that name; "" when absent. */
    private static String text(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) return n.getTextContent().trim();
        }
        return "";
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The notebook in the XML that the app's NotebookXmlCodec reads. */
    private static String toXml(Notebook nb) {
        StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='yes' ?><NotebookUnit>");
        el(sb, "IsDefault", String.valueOf(nb.isDefault));
        el(sb, "DeletedFlag", String.valueOf(nb.deleted));
        sb.append("<Words>");
        for (Word w : nb.words.values()) {
            if (w.xml != null) {
                sb.append(w.xml);
                continue;
            }
            sb.append("<WordUnit>");
            el(sb, "DeletedFlag", String.valueOf(w.deleted));
            el(sb, "UNIT", String.valueOf(w.unit));
            el(sb, "HeadWord", w.headWord);
            el(sb, "Note", w.note);
            el(sb, "Phonetic", w.phonetic);
            el(sb, "QuickDefinition", w.definition);
            el(sb, "LastModifiedTime", formatTime(w.modified));
            el(sb, "CorrectCountInTest", String.valueOf(w.correct));
            el(sb, "WrongCountInTest", String.valueOf(w.wrong));
            sb.append("</WordUnit>");
        }
        sb.append("</Words>");
        bookFields(sb, nb, "LastModifiedDevice");
        el(sb, "IsReadOnly", String.valueOf(nb.readOnly));
        return sb.append("</NotebookUnit>").toString();
    }

    /** Writes the book's own fields that book(root, ...) reads back, its device under the given tag. */
    private static void bookFields(StringBuilder sb, Notebook b, String deviceTag) {
        el(sb, "GUID", b.guid);
        el(sb, "DisplayName", b.name);
        el(sb, "CreateTime", formatTime(b.created));
        el(sb, "LastModifiedTime", formatTime(b.modified));
        el(sb, deviceTag, b.device);
    }

    private static void el(StringBuilder sb, String tag, String value) {
        sb.append('<').append(tag).append('>').append(escape(value == null ? "" : value)).append("</").append(tag).append('>');
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static SimpleDateFormat utc() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static String formatTime(long millis) {
        return utc().format(new java.util.Date(millis));
    }

    private static long parseTime(String s) {
        try {
            return s == null || s.isEmpty() ? 0L : utc().parse(s).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }
}

/*
 * Serves fixed answers for four hosts from the files in the settings data folder. install() loads
 * each update host's properties once, registers the host handlers and starts the shared server.
 * offer() only changes a version that is already loaded, so it needs install() first: before that,
 * the host lookup gives null. Every package list or zip request reads packages.tsv again. A zip is
 * built by writing the words file into a temporary SQLite file, reading back its bytes and
 * wrapping them in one stored entry. Submitted feedback piles up in a static list that nothing
 * clears and that feedback() returns as a copy.
 */
package stubserver;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the settings' servers:
 * <ul>
 * <li>update-host.example /app/android/androidupdate.xml: the update descriptor that AppUpdater reads,
 * one &lt;distribution&gt; built from stubs/data/settings/update.properties (offer() replaces the
 * offered version); 404 for any other path.
 * dictdata.example /android-dict-autoupdate/androidupdate.xml: the same for the older
 * personalization.update.UpdateHelper (the settings hub's update check), from
 * update-dictdata.properties.</li>
 * <li>packages.example /offlinepackage/getpackagelist?version=N: the JSON list that
 * OfflineDownloadController reads, with the packages of stubs/data/settings/packages.tsv that app
 * version N gets; MessageType.StatusCode 400 when version is missing or not a number.</li>
 * <li>packages.example /offlinepackage/packageN.zip: package N's dictionary, a zip holding one SQLite
 * file with the table Dict(headword, data) that DictionaryDatabase.queryData reads, data being the
 * JSON that ResultParser2 parses, one row per word of the package's words file in packages.tsv
 * (built in a temp dir at each request); 404 for a package that is not listed or has no words file.
 * The quick-definition package (快速释义) holds per part of speech one 汉汉 group, whose meanings
 * the result page's header shows.
 * The bilingual package (权威英汉双解) holds the entries that EntryParser reads: per part of speech
 * one group, per sense its English and Chinese definition and an example.</li>
 * <li>feedback.example /feedback?client=C&amp;query=Q&amp;contact=E: the feedback page that
 * setting_feedback_activity shows, a form (GET, to /feedback/submit) holding the client, the word and
 * the contact address it was opened with, the text to fill in, and a field "os" that the page's
 * script fills from the screen's AndroidWebView bridge (showInfoFromJs); 400 without a client.
 * /feedback/submit keeps the sent fields (feedback()) and answers a thank-you page whose script
 * closes the window; 400 with the page again when the text is empty.</li>
 * </ul>
 */
public final class SettingsStub {
    private static final File DATA = new File(System.getProperty("stub.data", "stubs/data"), "settings");
    /** The release that each update host offers, by host. */
    private static final Map<String, Properties> RELEASES = new HashMap<>();

    private SettingsStub() {
    }

    public static synchronized void install() throws IOException {
        release("update-host.example", "update.properties");
        release("dictdata.example", "update-dictdata.properties");
        StubServer.register("update-host.example", req -> update(req, "update-host.example", "/app/android/androidupdate.xml"));
        StubServer.register("dictdata.example", req -> update(req, "dictdata.example", "/android-dict-autoupdate/androidupdate.xml"));
        StubServer.register("packages.example", SettingsStub::packages);
        StubServer.register("feedback.example", SettingsStub::feedback);
        StubServer.start();
    }

    private static void release(String host, String file) throws IOException {
        if (RELEASES.containsKey(host)) return;
        Properties release = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(DATA, file)), StandardCharsets.UTF_8)) {
            release.load(in);
        }
        RELEASES.put(host, release);
    }

    /** Makes update-host.example offer this version from now on. */
    public static synchronized void offer(String version) {
        offer("update-host.example", version);
    }

    /** Makes the update server of this host offer this version from now on. */
    public static synchronized void offer(String host, String version) {
        RELEASES.get(host).setProperty("version", version);
    }

    private static synchronized StubServer.Response update(StubServer.Request req, String host, String path) {
        if (!req.path.equals(path)) {
            return StubServer.Response.text(404, "text/plain", "not found");
        }
        Properties release = RELEASES.get(host);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n<distribution>\n");
        for (String tag : new String[] {"channel", "version", "zh-description", "en-description", "url", "size", "min-version"}) {
            xml.append('<').append(tag).append('>').append(release.getProperty(tag, "")).append("</").append(tag).append(">\n");
        }
        xml.append("</distribution>\n</update>\n");
        return StubServer.Response.text(200, "text/xml; charset=utf-8", xml.toString());
    }

    /** The feedback that feedback.example has received, oldest first: the sent fields by name. */
    private static final List<Map<String, String>> FEEDBACK = new ArrayList<>();

    public static synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(FEEDBACK);
    }

    private static synchronized StubServer.Response feedback(StubServer.Request req) {
        if (req.path.equals("/feedback/submit")) {
            String text = req.param("text");
            if (text == null || text.trim().isEmpty()) {
                return feedbackPage(400, req, "请填写反馈内容");
            }
            Map<String, String> sent = new LinkedHashMap<>();
            for (String field : new String[] {"client", "query", "contact", "os", "text"}) {
                sent.put(field, req.param(field) == null ? "" : req.param(field));
            }
            FEEDBACK.add(sent);
            return StubServer.Response.text(200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"/>"
                    + "<title>意见反馈</title></head><body><p>感谢您的反馈！</p><script>window.close();</script></body></html>\n");
        }
        if (!req.path.equals("/feedback")) {
            return StubServer.Response.text(404, "text/plain", "not found");
        }
        if (req.param("client") == null || req.param("client").isEmpty()) {
            return StubServer.Response.text(400, "text/plain", "missing client");
        }
        return feedbackPage(200, req, "");
    }

    /** The feedback form, filled with the request's fields; notice is shown above it. */
    private static StubServer.Response feedbackPage(int status, StubServer.Request req, String notice) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"/><title>意见反馈</title></head><body>\n");
        if (!notice.isEmpty()) {
            html.append("<p class=\"notice\">").append(escape(notice)).append("</p>\n");
        }
        html.append("<form id=\"feedback\" method=\"get\" action=\"https://feedback.example/feedback/submit\">\n");
        for (String field : new String[] {"client", "query", "os"}) {
            html.append("<input type=\"hidden\" name=\"").append(field).append("\" value=\"").append(escape(req.param(field))).append("\"/>\n");
        }
        html.append("<p>联系方式 <input type=\"text\" name=\"contact\" value=\"").append(escape(req.param("contact"))).append("\"/></p>\n")
                .append("<p><textarea name=\"text\">").append(escape(req.param("text"))).append("</textarea></p>\n")
                .append("<input type=\"submit\" value=\"提交\"/>\n</form>\n")
                .append("<script>if (window.AndroidWebView) document.forms.feedback.os.value = AndroidWebView.showInfoFromJs();</script>\n")
                .append("</body></html>\n");
        return StubServer.Response.text(status, "text/html; charset=utf-8", html.toString());
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static final Pattern PACKAGE_ZIP = Pattern.compile("/offlinepackage/package(\\d+)\\.zip");

    private static StubServer.Response packages(StubServer.Request req) throws IOException {
        Matcher zip = PACKAGE_ZIP.matcher(req.path);
        if (zip.matches()) {
            return packageZip(zip.group(1));
        }
        if (!req.path.endsWith("/getpackagelist")) {
            return StubServer.Response.text(404, "text/plain", "not found");
        }
        int version;
        try {
            version = Integer.parseInt(req.param("version"));
        } catch (NumberFormatException e) {
            return StubServer.Response.text(200, "application/json", "{\"MessageType\":{\"Description\":\"bad version\",\"StatusCode\":400},\"Result\":[]}");
        }
        StringBuilder list = new StringBuilder();
        for (String line : Files.readAllLines(new File(DATA, "packages.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split("\t");
            if (Integer.parseInt(f[5]) > version) continue;
            if (list.length() > 0) list.append(',');
            list.append("{\"id\":").append(f[0]).append(",\"Name\":\"").append(f[1]).append("\",\"ItemCount\":").append(f[2])
                    .append(",\"Size\":").append(f[3]).append(",\"VersionNo\":").append(f[4])
                    .append(",\"Url\":\"https://packages.example/offlinepackage/package").append(f[0]).append(".zip\"}");
        }
        return StubServer.Response.text(200, "application/json",
                "{\"MessageType\":{\"Description\":\"ok\",\"StatusCode\":200},\"Result\":[" + list + "]}");
    }

    private static StubServer.Response packageZip(String id) throws IOException {
        for (String line : Files.readAllLines(new File(DATA, "packages.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split("\t");
            if (f[0].equals(id) && f.length > 6) {
                return new StubServer.Response(200, "application/zip", zip("package" + id + ".db", dictionary(f[1], new File(DATA, f[6]))));
            }
        }
        return StubServer.Response.text(404, "text/plain", "not found");
    }

    /** The section of the bilingual package, whose senses EntryParser reads. */
    private static final String BILINGUAL = "权威英汉双解";

    /** An SQLite file with one Dict row per word: headword, and the word's entry as sections named after the package. */
    private static byte[] dictionary(String section, File words) throws IOException {
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (String line : Files.readAllLines(words.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split("\t");
            JSONArray word = groups.computeIfAbsent(f[0], k -> new JSONArray());
            if (section.equals(BILINGUAL)) {
                bilingualSense(word, section, f);
            } else {
                word.put(group(f[1], f[2].split(";")));
            }
        }
        File file = File.createTempFile("offline", ".db");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            db.execSQL("CREATE TABLE Dict (headword TEXT, data BLOB)");
            for (Map.Entry<String, JSONArray> w : groups.entrySet()) {
                ContentValues row = new ContentValues();
                row.put("headword", w.getKey());
                row.put("data", entry(w.getKey(), w.getValue()).getBytes(StandardCharsets.UTF_8));
                db.insert("Dict", null, row);
            }
        } finally {
            db.close();
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    private static String entry(String word, JSONArray groups) {
        try {
            JSONObject value = new JSONObject().put("name", word).put("bingid", word).put("meaningGroups", groups);
            return new JSONObject().put("value", new JSONArray().put(value)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A quick-definition group in the section that the result page's header shows (ResultParser2
     * reads 英英 and 汉汉 groups into the header's definitions): one rich definition per meaning.
     */
    private static JSONObject group(String pos, String[] meanings) {
        try {
            JSONArray definitions = new JSONArray();
            for (String m : meanings) {
                definitions.put(new JSONObject().put("fragments", new JSONArray().put(new JSONObject().put("text", m))));
            }
            return new JSONObject()
                    .put("partsOfSpeech", new JSONArray().put(new JSONObject().put("description", "汉汉").put("name", pos)))
                    .put("meanings", new JSONArray().put(new JSONObject().put("richDefinitions", definitions)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds one bilingual sense (word, pos, English, Chinese, example, its Chinese) to the word's groups: a
     * rich definition whose sub-definitions are the "Definition" (English, Chinese) and the
     * "Examples"/"Sentence" (Chinese, English), in the group of its part of speech.
     */
    private static void bilingualSense(JSONArray word, String section, String[] f) {
        try {
            JSONObject last = word.length() == 0 ? null : word.getJSONObject(word.length() - 1);
            if (last == null || !last.getJSONArray("partsOfSpeech").getJSONObject(0).getString("name").equals(f[1])) {
                last = new JSONObject()
                        .put("partsOfSpeech", new JSONArray().put(new JSONObject().put("description", section).put("name", f[1])))
                        .put("meanings", new JSONArray().put(new JSONObject().put("richDefinitions", new JSONArray())));
                word.put(last);
            }
            JSONArray subs = new JSONArray()
                    .put(new JSONObject().put("domains", new JSONArray().put("Definition"))
                            .put("fragments", new JSONArray().put(new JSONObject().put("text", f[2])).put(new JSONObject().put("text", f[3]))))
                    .put(new JSONObject().put("domains", new JSONArray().put("Examples").put("Sentence"))
                            .put("fragments", new JSONArray().put(new JSONObject().put("text", f[5])).put(new JSONObject().put("text", f[4]))));
            last.getJSONArray("meanings").getJSONObject(0).getJSONArray("richDefinitions")
                    .put(new JSONObject().put("subDefinitions", subs));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One stored entry, so that its size is known when the app unzips it. */
    private static byte[] zip(String name, byte[] content) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setMethod(ZipEntry.STORED);
        e.setSize(content.length);
        CRC32 crc = new CRC32();
        crc.update(content);
        e.setCrc(crc.getValue());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(e);
            zip.write(content);
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}

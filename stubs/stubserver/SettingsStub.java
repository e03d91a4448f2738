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
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the settings' servers (issue 10):
 * <ul>
 * <li>update-host.example /app/android/androidupdate.xml: the update descriptor that AppUpdater reads,
 * one &lt;distribution&gt; built from stubs/data/settings/update.properties (offer() replaces the
 * offered version); 404 for any other path.</li>
 * <li>packages.example /offlinepackage/getpackagelist?version=N: the JSON list that
 * OfflineDownloadController reads, with the packages of stubs/data/settings/packages.tsv that app
 * version N gets; MessageType.StatusCode 400 when version is missing or not a number.</li>
 * <li>packages.example /offlinepackage/packageN.zip: package N's dictionary, a zip holding one SQLite
 * file with the table Dict(headword, data) that DictionaryDatabase.queryData reads, data being the
 * JSON that ResultParser2 parses, one row per word of the package's words file in packages.tsv
 * (built in a temp dir at each request); 404 for a package that is not listed or has no words file.</li>
 * </ul>
 */
public final class SettingsStub {
    private static final File DATA = new File(System.getProperty("stub.data", "stubs/data"), "settings");
    private static Properties release;

    private SettingsStub() {
    }

    public static synchronized void install() throws IOException {
        if (release == null) {
            release = new Properties();
            try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(DATA, "update.properties")), StandardCharsets.UTF_8)) {
                release.load(in);
            }
        }
        StubServer.register("update-host.example", SettingsStub::update);
        StubServer.register("packages.example", SettingsStub::packages);
        StubServer.start();
    }

    /** Makes the update server offer this version from now on. */
    public static synchronized void offer(String version) {
        release.setProperty("version", version);
    }

    private static synchronized StubServer.Response update(StubServer.Request req) {
        if (!req.path.equals("/app/android/androidupdate.xml")) {
            return StubServer.Response.text(404, "text/plain", "not found");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n<distribution>\n");
        for (String tag : new String[] {"channel", "version", "zh-description", "en-description", "url", "size", "min-version"}) {
            xml.append('<').append(tag).append('>').append(release.getProperty(tag, "")).append("</").append(tag).append(">\n");
        }
        xml.append("</distribution>\n</update>\n");
        return StubServer.Response.text(200, "text/xml; charset=utf-8", xml.toString());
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

    /** An SQLite file with one Dict row per word: headword, and the word's entry as a section named after the package. */
    private static byte[] dictionary(String section, File words) throws IOException {
        File file = File.createTempFile("offline", ".db");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            db.execSQL("CREATE TABLE Dict (headword TEXT, data BLOB)");
            for (String line : Files.readAllLines(words.toPath(), StandardCharsets.UTF_8)) {
                if (line.startsWith("#") || line.trim().isEmpty()) continue;
                String[] f = line.split("\t");
                ContentValues row = new ContentValues();
                row.put("headword", f[0]);
                row.put("data", entry(f[0], section, f[1], f[2].split(";")).getBytes(StandardCharsets.UTF_8));
                db.insert("Dict", null, row);
            }
        } finally {
            db.close();
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    private static String entry(String word, String section, String pos, String[] meanings) {
        try {
            JSONArray fragments = new JSONArray();
            for (String m : meanings) {
                fragments.put(new JSONObject().put("text", m));
            }
            JSONObject group = new JSONObject()
                    .put("partsOfSpeech", new JSONArray().put(new JSONObject().put("description", section).put("name", pos)))
                    .put("meanings", new JSONArray().put(new JSONObject().put("richDefinitions",
                            new JSONArray().put(new JSONObject().put("fragments", fragments)))));
            JSONObject value = new JSONObject().put("name", word).put("bingid", word)
                    .put("meaningGroups", new JSONArray().put(group));
            return new JSONObject().put("value", new JSONArray().put(value)).toString();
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

/*
 * Answers requests for downloads.example once install() registers the handler with StubServer and
 * starts it. The list path builds an XML list from the tab-separated rows of downloadable.tsv, and
 * each row's word count comes from the rows of the words file named in its seventh column. The zip
 * path builds a fresh SQLite Dict table from that words file in a temporary file, reads it back,
 * deletes it and returns it as the only entry of a zip. Any other path, or a GUID that no row
 * lists, answers 404. The data files are read again on every request, so edits to them show up
 * without a restart.
 */
package stubserver;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the servers of the older main screen's settings pages (valnevia.android.fragment):
 * <ul>
 * <li>downloads.example /dict/downloadable_v3.xml: the &lt;DownloadableList&gt; that
 * DownloadListManager reads, one &lt;DownloadableItem&gt; per line of stubs/data/pages/downloadable.tsv,
 * its LatestDate the date the data file was last changed.</li>
 * <li>downloads.example /dict/offlineGUID.zip: that dictionary, a zip holding one SQLite file with the
 * table Dict(word, defi) that LocDictionaryDB reads, defi being the &lt;LE&gt; entry that LocParser
 * parses (headword, quick definition, pronunciation and senses, as in the bundled wordlist60k), one
 * row per line of its words file; 404 for a GUID that is not listed.</li>
 * </ul>
 */
public final class PagesStub {
    private static final File DATA = new File(System.getProperty("stub.data", "stubs/data"), "pages");
    private static final Pattern ZIP = Pattern.compile("/dict/offline(\\w+)\\.zip");

    private PagesStub() {
    }

    public static synchronized void install() throws IOException {
        StubServer.register("downloads.example", PagesStub::downloads);
        StubServer.start();
    }

    private static StubServer.Response downloads(StubServer.Request req) throws IOException {
        File table = new File(DATA, "downloadable.tsv");
        Matcher zip = ZIP.matcher(req.path);
        if (zip.matches()) {
            for (String[] f : rows(table)) {
                if (f[0].equals(zip.group(1))) {
                    return new StubServer.Response(200, "application/zip", zip("offline" + f[0] + ".db", dictionary(new File(DATA, f[6]))));
                }
            }
            return StubServer.Response.text(404, "text/plain", "not found");
        }
        if (!req.path.equals("/dict/downloadable_v3.xml")) {
            return StubServer.Response.text(404, "text/plain", "not found");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<DownloadableList>\n");
        xml.append("<LatestDate>").append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(table.lastModified()))).append("</LatestDate>\n");
        for (String[] f : rows(table)) {
            xml.append("<DownloadableItem>\n")
                    .append("<GUID>").append(f[0]).append("</GUID>\n")
                    .append("<VersionName>").append(f[1]).append("</VersionName>\n")
                    .append("<DisplayName>").append(escape(f[2])).append("</DisplayName>\n")
                    .append("<URLDownload>http://downloads.example/dict/offline").append(f[0]).append(".zip</URLDownload>\n")
                    .append("<CompressSizeM>").append(f[3]).append("</CompressSizeM>\n")
                    .append("<SizeM>").append(f[4]).append("</SizeM>\n")
                    .append("<WordCount>").append(rows(new File(DATA, f[6])).size()).append("</WordCount>\n")
                    .append("<Description>").append(escape(f[5])).append("</Description>\n")
                    .append("</DownloadableItem>\n");
        }
        xml.append("</DownloadableList>\n");
        return StubServer.Response.text(200, "text/xml; charset=utf-8", xml.toString());
    }

    private static List<String[]> rows(File file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            rows.add(line.split("\t"));
        }
        return rows;
    }

    /** An SQLite file with one Dict row per word: the word as text (as the bundled dictionary has it) and its entry as a UTF-8 blob. */
    private static byte[] dictionary(File words) throws IOException {
        File file = File.createTempFile("offline", ".db");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            db.execSQL("CREATE TABLE Dict (word TEXT, defi BLOB)");
            for (String[] f : rows(words)) {
                String entry = "<LE><HW><V>" + escape(f[0]) + "</V><DEF>" + escape(f[1] + ". " + f[2].replace(";", "$$")) + "</DEF></HW>"
                        + "<PRON><P><L>US</L><V>" + escape(f[3]) + "</V></P></PRON>"
                        + "<C_DEF><SENS><POS>" + escape(f[1]) + "</POS><SEN><D>" + escape(f[2].replace(";", "；")) + "</D></SEN></SENS></C_DEF></LE>";
                ContentValues row = new ContentValues();
                row.put("word", f[0]);
                row.put("defi", entry.getBytes(StandardCharsets.UTF_8));
                db.insert("Dict", null, row);
            }
        } finally {
            db.close();
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    private static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

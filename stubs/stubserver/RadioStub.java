/*
 * Answers the radio's content, page and audio hosts once install() has run. install() first makes
 * the audio files if any article's WAV is missing, running make-audio.sh once over the whole
 * directory, and only then registers the hosts. The content and page answers read sources.tsv and
 * articles.tsv again on every request. audioDir() is also the base that QuizStub uses for its oral
 * audio, so changing where it points moves that audio as well. The media handler serves the whole
 * file, or its tail from N to the end for a "bytes=N-" range; an N past the end gives an empty 206
 * answer.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the radio's servers:
 * <ul>
 * <li>the content service (radio-feeds.example, service.example, radio-hot.example, radio.example,
 * info.dict.bing.com.cn, and api.example under /appinterface/Radio.svc/,
 * any path ending in its operation): GET getSource lists the sources of stubs/data/radio/sources.tsv
 * as &lt;Source&gt; elements; getarticle?sourceid=N and getlistenarticle?sourceid=N list the articles
 * of stubs/data/radio/articles.tsv with that SourceID, gethotarticle the recommended ones, as
 * &lt;Article&gt; elements (the tags that RadioXmlParser reads). An unknown source gives an empty
 * list, a sourceid that is not a number 400, any other operation 404.</li>
 * <li>the older online home page (bing.msn.cn .../FmRadio_Android.html): a page that lists the
 * sources, each a link to the page's "fmradio" script interface (onlineArticle(name, id)); 404 for
 * any other path.</li>
 * <li>the audio host (radio-media.example): GET /radio/&lt;ArticleID&gt;.wav answers the article's
 * audio (PlayUrl http on :8129, DownloadUrl https, which the download task requires), honouring a
 * "bytes=N-" range (206) as a resumed download sends it; 404 for an unknown article. The audio files
 * are made by stubs/data/radio/make-audio.sh (espeak-ng, sox) in the directory -Dradio.audio.dir,
 * by default radio-audio beside the hosts file of the run; install() makes the missing ones.</li>
 * </ul>
 */
public final class RadioStub {
    private static final File DATA = new File(System.getProperty("stub.data", "stubs/data"), "radio");
    public static final String MEDIA_HOST = "radio-media.example";
    private static final Pattern AUDIO = Pattern.compile("/radio/(\\d+)\\.wav");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private RadioStub() {
    }

    public static synchronized void install() throws IOException {
        makeAudio();
        for (String host : new String[] {"radio-feeds.example", "service.example", "radio-hot.example", "radio.example",
                "info.dict.bing.com.cn"}) {
            StubServer.register(host, RadioStub::content);
        }
        // the shake's radio (com.garvirex.bingradio.tools.HttpUtil) asks the app's api host for the articles
        StubServer.chain(RadioStub.class, "api.example",
                req -> req.path.toLowerCase(Locale.ROOT).startsWith("/appinterface/radio.svc/") ? content(req) : null);
        StubServer.register("bing.msn.cn", RadioStub::page);
        StubServer.register(MEDIA_HOST, RadioStub::media);
        StubServer.start();
    }

    /** The directory of the articles' audio files. */
    public static File audioDir() {
        String dir = System.getProperty("radio.audio.dir");
        if (dir != null) return new File(dir);
        String hosts = System.getProperty("jdk.net.hosts.file");
        File base = hosts != null ? new File(hosts).getAbsoluteFile().getParentFile() : new File("target");
        return new File(base, "radio-audio");
    }

    private static void makeAudio() throws IOException {
        File dir = audioDir();
        for (String[] a : rows("articles.tsv")) {
            if (!new File(dir, a[0] + ".wav").isFile()) {
                Process p = new ProcessBuilder("sh", new File(DATA, "make-audio.sh").getPath(), dir.getPath())
                        .inheritIO().start();
                try {
                    if (p.waitFor() != 0) throw new IOException("make-audio.sh failed");
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                return;
            }
        }
    }

    /** The lines of a data file split at tabs, without comments and blank lines. */
    static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(DATA, file).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t"));
        }
        return rows;
    }

    private static StubServer.Response content(StubServer.Request req) throws IOException {
        String path = req.path.toLowerCase(Locale.ROOT);
        String op = path.substring(path.lastIndexOf('/') + 1);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        switch (op) {
            case "getsource":
                xml.append("<ArrayOfSource>");
                for (String[] s : rows("sources.tsv")) {
                    xml.append("<Source>");
                    element(xml, "SourceID", s[0]);
                    element(xml, "SourceName", s[1]);
                    element(xml, "SourceDesp", s[2]);
                    element(xml, "SourceImage", "");
                    element(xml, "SourceUrl", "");
                    xml.append("</Source>");
                }
                xml.append("</ArrayOfSource>");
                break;
            case "getarticle":
            case "getlistenarticle":
            case "gethotarticle":
                String source = req.param("sourceid");
                if (!op.equals("gethotarticle") && (source == null || !source.matches("-?\\d+"))) {
                    return StubServer.Response.text(400, "text/plain", "sourceid must be a number");
                }
                xml.append("<ArrayOfArticle>");
                for (String[] a : rows("articles.tsv")) {
                    if (op.equals("gethotarticle") ? a[2].equals("true") : a[1].equals(source)) {
                        article(xml, a);
                    }
                }
                xml.append("</ArrayOfArticle>");
                break;
            default:
                return StubServer.Response.text(404, "text/plain", "no operation " + op);
        }
        return StubServer.Response.text(200, "application/xml; charset=utf-8", xml.toString());
    }

    private static StubServer.Response page(StubServer.Request req) throws IOException {
        if (!req.path.endsWith("/FmRadio_Android.html")) {
            return StubServer.Response.text(404, "text/plain", "no page " + req.path);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><ul>");
        for (String[] s : rows("sources.tsv")) {
            html.append("<li><a href=\"javascript:fmradio.onlineArticle('").append(s[1]).append("',").append(s[0])
                    .append(")\">").append(s[1]).append("</a> ").append(s[2]).append("</li>");
        }
        html.append("</ul></body></html>");
        return StubServer.Response.text(200, "text/html; charset=utf-8", html.toString());
    }

    private static void article(StringBuilder xml, String[] a) {
        xml.append("<Article>");
        element(xml, "ArticleID", a[0]);
        element(xml, "ArticleTitle", a[3]);
        element(xml, "PlayUrl", "http://" + MEDIA_HOST + ":8129/radio/" + a[0] + ".wav");
        element(xml, "DownloadUrl", "https://" + MEDIA_HOST + "/radio/" + a[0] + ".wav?download");
        element(xml, "OriginalText", a[4]);
        element(xml, "OriginalUrl", "");
        element(xml, "SearchKeyWord", "");
        element(xml, "TxtKeyWord", "");
        element(xml, "SourceID", a[1]);
        element(xml, "IsRecommend", a[2]);
        xml.append("</Article>");
    }

    private static void element(StringBuilder xml, String tag, String text) {
        xml.append('<').append(tag).append('>');
        xml.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        xml.append("</").append(tag).append('>');
    }

    private static StubServer.Response media(StubServer.Request req) throws IOException {
        Matcher m = AUDIO.matcher(req.path);
        File file = m.matches() ? new File(audioDir(), m.group(1) + ".wav") : null;
        if (file == null || !file.isFile()) {
            return StubServer.Response.text(404, "text/plain", "no audio " + req.path);
        }
        byte[] audio = Files.readAllBytes(file.toPath());
        String range = req.headers.get("range");
        Matcher r = range == null ? null : RANGE.matcher(range.trim());
        if (r != null && r.matches()) {
            int from = (int) Math.min(Long.parseLong(r.group(1)), audio.length);
            byte[] part = new byte[audio.length - from];
            System.arraycopy(audio, from, part, 0, part.length);
            return new StubServer.Response(206, "audio/wav", part);
        }
        return new StubServer.Response(200, "audio/wav", audio);
    }
}

/*
 * Registers request handlers for several hosts with StubServer and then starts it, so install must
 * run before any of these handlers can answer. Each handler builds its answer from tab-separated
 * rows of the home data folder, re-read on every request, skipping blank lines and lines that
 * start with #. The feed handler drops rows whose ids are in the request's viewed list and rows on
 * the wrong side of the cursor, orders the rest newest first by their time column, and adds
 * promotion rows only when no cursor was sent. It also keeps the viewed ids of the latest readable
 * request in LAST_VIEWED, and the content handler counts fetches per feed id in VIEWS. The two
 * chained handlers return null for paths they don't serve, and every picture is a solid-colour PNG
 * whose colour comes from the hash of its path.
 */
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the servers of the start and home screens:
 * <ul>
 * <li>feeds.example POST /HomepageV2/GetFeeds: the home feed list. Reads the app's JSON request
 * (viewedIds, lastupdatetime, pullDirection, fetchSize) and answers {"errorcode":"200","items":[...]}
 * with the feeds of stubs/data/home/feeds.tsv not yet viewed, newer ("down") or older ("up") than
 * the cursor, newest first, and in a fresh list (no cursor) the promotions of promotions.tsv at
 * their positions; a request it can't read gets errorcode "400".</li>
 * <li>news.example GET /api/CampusInfo/GetFeed?feedId=: one feed's rich content (404 for an unknown
 * id), /article/&lt;id&gt;: the feed's page, /img/&lt;name&gt;.png: its picture.</li>
 * <li>storage-host.example GET /app/android/adv.json: the launch ads of stubs/data/home/adv.tsv,
 * their start and end times computed from today; /app/android/adv/&lt;name&gt;.png: their pictures.</li>
 * <li>dict-service.example GET /api/dailyitems: the home's daily content (DailyItem XML: sentence,
 * word of the day, news) of the last days, dated from today, from stubs/data/home/daily.tsv, a day
 * of daily-adv.tsv with its ad (type "adv") in place of the sentence; GET /api/dailysentence: the
 * daily sentences of the same days but the ads' as JSON. The host's other paths go to the
 * dictionary's stub.</li>
 * <li>dict.bing.com.cn GET /api/http/v2/&lt;app&gt;/en-us/zh-cn/homepage[/MM/dd]: the older home page
 * (sentence with its word alignment, word, four pictures with their words, new words) of that day,
 * or of today, from the same daily.tsv; /home/pic/&lt;word&gt;.png: its pictures. The host's other paths go to the other
 * stubs of the host.</li>
 * </ul>
 */
public final class HomeStub {
    private static final File DATA = new File(System.getProperty("stub.data", "stubs/data"), "home");
    private static final long DAY_SECONDS = 24L * 60 * 60;

    /** Feed id -> times its rich content was fetched. */
    private static final Map<String, Integer> VIEWS = new ConcurrentHashMap<>();
    /** Ids of the feeds that the last GetFeeds request listed as viewed. */
    public static final Set<String> LAST_VIEWED = ConcurrentHashMap.newKeySet();

    private HomeStub() {
    }

    public static synchronized void install() throws IOException {
        StubServer.register("feeds.example", HomeStub::feeds);
        StubServer.register("news.example", HomeStub::news);
        StubServer.register("storage-host.example", HomeStub::storage);
        StubServer.chain(HomeStub.class, "dict-service.example", HomeStub::daily);
        StubServer.chain(HomeStub.class, "dict.bing.com.cn", HomeStub::oldHomepage);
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

    // ---- feeds.example ----

    private static StubServer.Response feeds(StubServer.Request req) throws IOException {
        if (!req.path.equalsIgnoreCase("/HomepageV2/GetFeeds")) {
            return StubServer.Response.text(404, "text/plain", "not found");
        }
        JsonObject body;
        Set<String> viewed = new HashSet<>();
        long cursor;
        boolean up;
        int size;
        try {
            body = new JsonParser().parse(req.bodyText()).getAsJsonObject();
            for (JsonElement e : body.getAsJsonArray("viewedIds")) viewed.add(e.getAsString());
            JsonElement last = body.get("lastupdatetime");
            cursor = last == null || last.isJsonNull() ? -1
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(last.getAsString()).getTime();
            up = "up".equals(body.get("pullDirection").getAsString());
            size = body.get("fetchSize").getAsInt();
        } catch (RuntimeException | ParseException e) {
            return json("{\"errorcode\":\"400\",\"items\":[]}");
        }
        LAST_VIEWED.clear();
        LAST_VIEWED.addAll(viewed);
        List<String[]> feeds = rows("feeds.tsv");
        feeds.sort((a, b) -> b[4].compareTo(a[4]));
        JsonArray items = new JsonArray();
        for (String[] f : feeds) {
            if (items.size() >= size) break;
            if (viewed.contains(f[0])) continue;
            long time = time(f[4]);
            if (cursor >= 0 && (up ? time >= cursor : time <= cursor)) continue;
            JsonObject content = new JsonObject();
            content.add("Feed", feed(f));
            JsonObject item = new JsonObject();
            item.addProperty("type", "xuetang");
            item.add("content", content);
            items.add(item);
        }
        if (cursor < 0) {
            for (String[] p : rows("promotions.tsv")) {
                JsonObject promotion = new JsonObject();
                promotion.addProperty("anchorText", p[1]);
                promotion.addProperty("destination", p[2]);
                promotion.addProperty("valid", "Yes");
                JsonObject content = new JsonObject();
                content.add("Promotion", new JsonObject());
                content.getAsJsonObject("Promotion").add("app_today", promotion);
                JsonObject item = new JsonObject();
                item.addProperty("type", "promotion");
                item.add("content", content);
                JsonArray placed = new JsonArray();
                int at = Math.min(Integer.parseInt(p[0]), items.size());
                for (int i = 0; i < items.size(); i++) {
                    if (i == at) placed.add(item);
                    placed.add(items.get(i));
                }
                if (at == items.size()) placed.add(item);
                items = placed;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("errorcode", "200");
        answer.add("items", items);
        return json(answer.toString());
    }

    private static long time(String showTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(showTime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static JsonObject feed(String[] f) {
        JsonObject feed = new JsonObject();
        feed.addProperty("uuid", f[0]);
        feed.addProperty("title", f[1]);
        feed.addProperty("description", f[2]);
        feed.addProperty("source", f[3]);
        feed.addProperty("sourceIcon", "https://news.example/img/source-" + f[3].replace(' ', '-') + ".png");
        feed.addProperty("sourceUrl", "https://news.example/article/" + f[0]);
        feed.addProperty("showSourceUrl", true);
        feed.addProperty("showTime", f[4]);
        feed.addProperty("createTime", f[4]);
        feed.addProperty("channel", f[6]);
        feed.addProperty("contentType", "article");
        JsonArray imgs = new JsonArray();
        int width = Integer.parseInt(f[5]);
        if (width > 0) {
            JsonObject img = new JsonObject();
            img.addProperty("url", "https://news.example/img/" + f[0] + ".png");
            img.addProperty("width", width);
            img.addProperty("height", width * 9 / 16);
            img.addProperty("order", 0);
            imgs.add(img);
        }
        feed.add("imgs", imgs);
        return feed;
    }

    // ---- news.example ----

    private static StubServer.Response news(StubServer.Request req) throws IOException {
        if (req.path.startsWith("/img/")) {
            return png(req.path);
        }
        if (req.path.startsWith("/campaign/") || req.path.startsWith("/daily/")) {
            return html(req.path.substring(req.path.indexOf('/', 1) + 1), "News of the day");
        }
        String id = req.path.equalsIgnoreCase("/api/CampusInfo/GetFeed") ? req.param("feedId")
                : req.path.startsWith("/article/") ? req.path.substring("/article/".length()) : null;
        String[] f = null;
        for (String[] row : rows("feeds.tsv")) {
            if (row[0].equals(id)) f = row;
        }
        if (f == null) {
            return StubServer.Response.text(404, "text/plain", "feed not found");
        }
        if (req.path.startsWith("/article/")) {
            return html(f[1], f[2]);
        }
        JsonObject rich = feed(f);
        rich.remove("showTime");
        rich.remove("channel");
        rich.remove("contentType");
        rich.remove("description");
        rich.addProperty("richContent", "<h1>" + f[1] + "</h1><p>" + f[2] + "</p>");
        rich.addProperty("viewCount", VIEWS.merge(f[0], 1, Integer::sum));
        return json(rich.toString());
    }

    // ---- storage-host.example ----

    private static StubServer.Response storage(StubServer.Request req) throws IOException {
        if (req.path.startsWith("/app/android/adv/")) {
            return png(req.path);
        }
        if (!req.path.equals("/app/android/adv.json")) {
            return StubServer.Response.text(404, "text/plain", "not found");
        }
        long today = System.currentTimeMillis() / 1000 / DAY_SECONDS * DAY_SECONDS;
        JsonArray list = new JsonArray();
        for (String[] a : rows("adv.tsv")) {
            JsonObject adv = new JsonObject();
            adv.addProperty("advId", a[0]);
            adv.addProperty("imageUrl", "https://storage-host.example/app/android/adv/" + a[1] + ".png");
            adv.addProperty("startTime", today + Long.parseLong(a[2]) * DAY_SECONDS);
            adv.addProperty("endTime", today + Long.parseLong(a[3]) * DAY_SECONDS + DAY_SECONDS - 1);
            adv.addProperty("showTime", Integer.parseInt(a[4]));
            adv.addProperty("contentUrl", a[5]);
            adv.addProperty("contentTitle", a[6]);
            adv.addProperty("skipTextColor", a[7]);
            list.add(adv);
        }
        JsonObject answer = new JsonObject();
        answer.add("advList", list);
        return json(answer.toString());
    }

    // ---- dict-service.example: the daily content ----

    /** Answers the daily paths; null for the host's other paths. */
    private static StubServer.Response daily(StubServer.Request req) throws IOException {
        String path = req.path.toLowerCase();
        if (!path.equals("/api/dailyitems") && !path.equals("/api/dailysentence")) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        long today = Math.floorDiv(now.getTimeInMillis() + now.getTimeZone().getOffset(now.getTimeInMillis()), DAY_SECONDS * 1000);
        List<String[]> days = rows("daily.tsv");
        Map<String, String[]> ads = new HashMap<>();
        for (String[] a : rows("daily-adv.tsv")) ads.put(a[0], a);
        if (path.equals("/api/dailysentence")) {
            JsonArray list = new JsonArray();
            for (String[] d : days) {
                if (ads.containsKey(d[0])) continue;
                long day = today - Long.parseLong(d[0]);
                JsonObject item = new JsonObject();
                item.addProperty("DateNum", new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(day * DAY_SECONDS * 1000)));
                item.addProperty("EnglishWord", d[1]);
                item.addProperty("ChineseWord", d[2]);
                item.addProperty("ImageUrl", "https://news.example/img/sentence-" + day + ".png");
                list.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.add("sentences", list);
            return json(answer.toString());
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><DailyItems>");
        for (String[] d : days) {
            long day = today - Long.parseLong(d[0]);
            // a day of daily-adv.tsv shows its ad (its texts in the same columns) in place of the sentence
            String[] ad = ads.get(d[0]);
            String[] shown = ad == null ? d : ad;
            String type = ad == null ? "sentence" : "adv";
            xml.append("<DailyItem DaysToShow=\"").append(day).append("\">")
                    .append("<English>").append(shown[1]).append("</English>")
                    .append("<Chinese>").append(shown[2]).append("</Chinese>")
                    .append("<image>https://news.example/img/").append(type).append('-').append(day).append(".png</image>")
                    .append("<Type>").append(type).append("</Type><LinkUrl>").append(ad == null ? "" : ad[4])
                    .append("</LinkUrl><LinkTitle>").append(ad == null ? "" : ad[3]).append("</LinkTitle>")
                    .append("<wd><English>").append(d[3]).append("</English>")
                    .append("<PronunciationUS>").append(d[4]).append("</PronunciationUS>")
                    .append("<AudioMd5></AudioMd5>")
                    .append("<PronunciationUK>").append(d[5]).append("</PronunciationUK>")
                    .append("<Chinese>").append(d[6]).append("</Chinese>")
                    .append("<Image1>").append(enc("https://news.example/img/word-" + d[3] + ".png")).append("</Image1></wd>")
                    .append("<news><Title>").append(enc(d[7])).append("</Title>")
                    .append("<TitleUrl>").append(enc("https://news.example/daily/" + day)).append("</TitleUrl>")
                    .append("<NewsImage>").append(enc("https://news.example/img/news-" + day + ".png")).append("</NewsImage>")
                    .append("<Description>").append(enc(d[8])).append("</Description>")
                    .append("<NewsSource>").append(enc(d[9])).append("</NewsSource></news>")
                    .append("</DailyItem>");
        }
        xml.append("</DailyItems>");
        return StubServer.Response.text(200, "text/xml; charset=utf-8", xml.toString());
    }

    // ---- dict.bing.com.cn: the older home page ----

    /** Answers the older home page and its pictures; null for the host's other paths. */
    private static StubServer.Response oldHomepage(StubServer.Request req) throws IOException {
        if (req.path.startsWith("/home/pic/")) {
            return png(req.path);
        }
        int at = req.path.indexOf("/homepage");
        if (!req.path.startsWith("/api/http/v2/") || at < 0) {
            return null;
        }
        Calendar day = Calendar.getInstance();
        String[] ref = req.path.substring(at + "/homepage".length()).split("/");
        if (ref.length >= 3) {
            try {
                day.set(Calendar.MONTH, Integer.parseInt(ref[1]) - 1);
                day.set(Calendar.DAY_OF_MONTH, Integer.parseInt(ref[2]));
            } catch (NumberFormatException e) {
                return StubServer.Response.text(404, "text/plain", "no home page for " + req.path);
            }
        }
        List<String[]> days = rows("daily.tsv");
        int first = (int) Math.floorMod(day.getTimeInMillis() / 1000 / DAY_SECONDS, (long) days.size());
        String[] d = days.get(first);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><homepage>")
                .append("<sen><lg1>").append(d[1]).append("</lg1><lg2>").append(d[2]).append("</lg2><json>").append(sentenceJson(first, d)).append("</json></sen>")
                .append("<wd><word>").append(d[3]).append("</word><compareTo>").append(d[4])
                .append("</compareTo><audioc>").append(d[3]).append("</audioc></wd>");
        StringBuilder words = new StringBuilder("<nw>");
        for (int i = 0; i < 4; i++) {
            String[] p = days.get((first + i + 1) % days.size());
            xml.append("<pic><lg1>").append(p[3]).append("</lg1><lg2>").append(p[6])
                    .append("</lg2><lg1audioc>").append(p[3]).append("</lg1audioc><picUrl>/home/pic/")
                    .append(p[3]).append(".png</picUrl></pic>");
            words.append("<w>").append(p[3]).append("</w>");
        }
        xml.append(words).append("</nw></homepage>");
        return StubServer.Response.text(200, "text/xml; charset=utf-8", xml.toString());
    }

    /**
     * The sentence's alignment as the older home page sends it (what HomepageSentencePair and
     * HomepageFrame read): CN/D and EN/D hold the sentences with each aligned word marked
     * {slot#word$slot} (the same slot in both languages for counterparts), EN/P the signature of
     * the sentence's audio (the md5 of the sentence).
     */
    private static String sentenceJson(int id, String[] d) {
        String[] pairs = d.length > 10 ? d[10].split("\\|") : new String[0];
        List<int[]> en = new ArrayList<>();
        List<int[]> cn = new ArrayList<>();
        for (int slot = 1; slot <= pairs.length; slot++) {
            String[] p = pairs[slot - 1].split("=", 2);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\b" + java.util.regex.Pattern.quote(p[0]) + "\\b").matcher(d[1]);
            if (m.find()) en.add(new int[] {m.start(), m.end(), slot});
            int at = d[2].indexOf(p[1]);
            if (at >= 0) cn.add(new int[] {at, at + p[1].length(), slot});
        }
        JsonObject json = new JsonObject();
        json.addProperty("$ID", String.valueOf(id));
        json.addProperty("$WA", String.valueOf(pairs.length));
        json.add("CN", part(marked(d[2], cn), false));
        json.add("EN", part(marked(d[1], en), true));
        json.getAsJsonObject("EN").add("P", value(DictionaryStub.md5(d[1]).toUpperCase()));
        json.getAsJsonObject("EN").addProperty("$", "");
        json.addProperty("$", "");
        return new GsonBuilder().disableHtmlEscaping().create().toJson(json);
    }

    /** The text with each span {start, end, slot} (the first of overlapping ones) marked {slot#word$slot}. */
    private static String marked(String text, List<int[]> spans) {
        spans.sort((a, b) -> a[0] - b[0]);
        StringBuilder out = new StringBuilder();
        int at = 0;
        for (int[] s : spans) {
            if (s[0] < at) continue;
            out.append(text, at, s[0]).append('{').append(s[2]).append('#')
                    .append(text, s[0], s[1]).append('$').append(s[2]).append('}');
            at = s[1];
        }
        return out.append(text.substring(at)).toString();
    }

    private static JsonObject part(String text, boolean english) {
        JsonObject part = new JsonObject();
        part.add("D", value(text));
        if (english) part.add("KTV", value(""));
        part.add("S", value(""));
        if (!english) part.addProperty("$", "");
        return part;
    }

    private static JsonObject value(String text) {
        JsonObject v = new JsonObject();
        v.addProperty("$", text);
        return v;
    }

    private static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    // ---- answers ----

    private static StubServer.Response json(String text) {
        return StubServer.Response.text(200, "application/json; charset=utf-8", text);
    }

    private static StubServer.Response html(String title, String text) {
        return StubServer.Response.text(200, "text/html; charset=utf-8",
                "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>");
    }

    /** A small picture whose colour follows its name, so each picture looks different. */
    private static StubServer.Response png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(0x406080 ^ (path.hashCode() & 0x7f7f7f));
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, c.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new StubServer.Response(200, "image/png", out.toByteArray());
    }
}

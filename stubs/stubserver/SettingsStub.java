package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Stand-in for the settings' servers (issue 10):
 * <ul>
 * <li>update-host.example /app/android/androidupdate.xml: the update descriptor that AppUpdater reads,
 * one &lt;distribution&gt; built from stubs/data/settings/update.properties (offer() replaces the
 * offered version); 404 for any other path.</li>
 * <li>packages.example /offlinepackage/getpackagelist?version=N: the JSON list that
 * OfflineDownloadController reads, with the packages of stubs/data/settings/packages.tsv that app
 * version N gets; MessageType.StatusCode 400 when version is missing or not a number.</li>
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

    private static StubServer.Response packages(StubServer.Request req) throws IOException {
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
}

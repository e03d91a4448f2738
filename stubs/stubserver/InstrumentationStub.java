package stubserver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the app's upload endpoints: the instrumentation service (POST
 * www.bing.com/dict/xls.aspx?Type=..., a ClientInstRequest XML of grouped events, http and https) and
 * the homepage SOAP service that StatsManager posts to (dict.bing.com.cn/ehc/EhcDataService.svc/v1).
 * It keeps every upload it received (RECEIVED, SOAP_CALLS) so that a test can read them; a Type that
 * stubs/data/instr/event-types.txt doesn't list, or a body that isn't a well-formed ClientInstRequest,
 * gets 400, a bad SOAP envelope a soap:Fault. Other paths
 * of these hosts go to the stub that was registered for the host before this one.
 */
public final class InstrumentationStub {
    static final String LOG_HOST = "www.bing.com";
    static final String SOAP_HOST = "dict.bing.com.cn";
    private static final File DATA = new File(System.getProperty("stub.data", "stubs/data"), "instr");
    private static final Set<String> TYPES = new TreeSet<>();

    /** One event of an upload: its T, TS and the D data (a flat JSON object) as a map. */
    public static final class Event {
        public final String type;
        public final long timestamp;
        public final Map<String, String> data;

        Event(String type, long timestamp, Map<String, String> data) {
            this.type = type;
            this.timestamp = timestamp;
            this.data = data;
        }
    }

    /** One ClientInstRequest that was posted. */
    public static final class Upload {
        public final String eventType;
        public final String clientId;
        public final String userAgent;
        public final List<Event> events;

        Upload(String eventType, String clientId, String userAgent, List<Event> events) {
            this.eventType = eventType;
            this.clientId = clientId;
            this.userAgent = userAgent;
            this.events = events;
        }
    }

    public static final List<Upload> RECEIVED = new CopyOnWriteArrayList<>();
    /** The parameters of each GetHomepage call: marketLang, targetLang, theme. */
    public static final List<Map<String, String>> SOAP_CALLS = new CopyOnWriteArrayList<>();

    private static final Pattern PAIR = Pattern.compile("\"([^\"]*)\"\\s*:\\s*\"([^\"]*)\"");

    private InstrumentationStub() {
    }

    public static synchronized void install() throws IOException {
        if (TYPES.isEmpty()) {
            for (String line : Files.readAllLines(new File(DATA, "event-types.txt").toPath(), StandardCharsets.UTF_8)) {
                if (!line.isEmpty() && !line.startsWith("#")) TYPES.add(line.trim());
            }
        }
        StubServer.chain(InstrumentationStub.class, LOG_HOST, req -> req.path.equalsIgnoreCase("/dict/xls.aspx") ? clientInst(req) : null);
        StubServer.chain(InstrumentationStub.class, SOAP_HOST, req -> req.path.equalsIgnoreCase("/ehc/EhcDataService.svc/v1") ? soap(req) : null);
        StubServer.start();
    }

    /** All events received so far, in the order they arrived. */
    public static List<Event> events() {
        List<Event> all = new ArrayList<>();
        for (Upload u : RECEIVED) all.addAll(u.events);
        return all;
    }

    /** The events received whose data has this "name". */
    public static List<Event> eventsNamed(String name) {
        List<Event> found = new ArrayList<>();
        for (Event e : events()) {
            if (name.equals(e.data.get("name"))) found.add(e);
        }
        return found;
    }

    public static void clear() {
        RECEIVED.clear();
        SOAP_CALLS.clear();
    }

    private static StubServer.Response clientInst(StubServer.Request req) {
        String type = req.param("Type");
        if (!"POST".equals(req.method) || type == null || !TYPES.contains(type)) {
            return StubServer.Response.text(400, "text/plain", "unknown event type: " + type);
        }
        Element root = parse(req.body);
        if (root == null || !"ClientInstRequest".equals(root.getTagName())) {
            return StubServer.Response.text(400, "text/plain", "not a ClientInstRequest");
        }
        String cid = text(root, "CID");
        Element group = child(root, "Group");
        if (cid == null || cid.isEmpty() || group == null) {
            return StubServer.Response.text(400, "text/plain", "CID and Group are required");
        }
        List<Event> events = new ArrayList<>();
        NodeList list = group.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            if (!(n instanceof Element) || !"E".equals(((Element) n).getTagName())) continue;
            Element e = (Element) n;
            Map<String, String> data = new LinkedHashMap<>();
            Matcher m = PAIR.matcher(String.valueOf(text(e, "D")));
            while (m.find()) data.put(m.group(1), m.group(2));
            long ts;
            try {
                ts = Long.parseLong(String.valueOf(text(e, "TS")).trim());
            } catch (NumberFormatException ex) {
                return StubServer.Response.text(400, "text/plain", "bad TS");
            }
            events.add(new Event(text(e, "T"), ts, Collections.unmodifiableMap(data)));
        }
        RECEIVED.add(new Upload(type, cid, req.headers.get("user-agent"), Collections.unmodifiableList(events)));
        return StubServer.Response.text(200, "text/plain", "received " + events.size());
    }

    private static StubServer.Response soap(StubServer.Request req) {
        Element root = parse(req.body);
        Element call = null;
        if (root != null && "Envelope".equals(root.getLocalName())) {
            Element body = child(root, "Body");
            call = body == null ? null : child(body, "GetHomepage");
        }
        if (call == null) {
            return StubServer.Response.text(500, "text/xml; charset=utf-8", envelope(
                    "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>GetHomepage expected</faultstring></soap:Fault>"));
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (String name : new String[] {"marketLang", "targetLang", "theme"}) {
            params.put(name, text(call, name));
        }
        SOAP_CALLS.add(Collections.unmodifiableMap(params));
        StringBuilder result = new StringBuilder("<GetHomepageResponse xmlns=\"http://tempuri.org/\"><GetHomepageResult>");
        for (Map.Entry<String, String> p : params.entrySet()) {
            result.append('<').append(p.getKey()).append('>').append(escape(p.getValue()))
                    .append("</").append(p.getKey()).append('>');
        }
        result.append("</GetHomepageResult></GetHomepageResponse>");
        return StubServer.Response.text(200, "text/xml; charset=utf-8", envelope(result.toString()));
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element parse(byte[] body) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            return d.getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    private static Element child(Element parent, String localName) {
        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            if (n instanceof Element) {
                String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
                if (localName.equals(name)) return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element parent, String localName) {
        Element e = child(parent, localName);
        return e == null ? null : e.getTextContent();
    }

}

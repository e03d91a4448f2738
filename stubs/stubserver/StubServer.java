/*
 * Routes HTTP and HTTPS requests by their Host header, with the port removed and in lower case, to
 * per-host handlers. register() keeps each handler in two maps. This class's map lets chain() find
 * the earlier handler. The map in the system properties is the one the single dispatcher started
 * by start() searches on every request, so a host can be registered before or after start().
 * dispatch() reads the whole body into a Request, turns a RuntimeException or IOException into a
 * 500 answer, and send() reports an empty body as length -1.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers that the app calls (none can be reached here): one loopback server on
 * the ports that the app's URLs name (80, 443, 8129) of the address -Dstub.address, dispatching each request by its Host to the
 * handler that a stub registered for that host. stubs/hosts points the hosts at this machine
 * (the build writes it with that address and hands it on as -Djdk.net.hosts.file); the https port uses the key store that src/build/gen-r.sh makes, which the
 * JVM also trusts (-Djavax.net.ssl.trustStore). Each stub answers from its own data files.
 */
public final class StubServer {
    /** Answers one request; the host's stub computes the answer from the request and its data. */
    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, String> params = new ConcurrentHashMap<>();
        public final Map<String, String> headers = new ConcurrentHashMap<>();
        public final byte[] body;

        Request(HttpExchange ex, byte[] body) {
            this.method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            this.host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
            this.path = ex.getRequestURI().getPath();
            this.query = ex.getRequestURI().getRawQuery();
            this.body = body;
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            parse(query);
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) parse(bodyText());
        }

        private void parse(String q) {
            if (q == null || q.isEmpty()) return;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = decode(i < 0 ? kv : kv.substring(0, i));
                params.put(k, i < 0 ? "" : decode(kv.substring(i + 1)));
            }
        }

        private static String decode(String s) {
            return java.net.URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        /** A query or form parameter, whatever the case of its name; null when absent. */
        public String param(String name) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response text(int status, String contentType, String body) {
            return new Response(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** This sandbox's stubs by host (some stubs chain onto the one registered before theirs). */
    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();

    private StubServer() {
    }

    /**
     * The hosts' handlers, kept in the JVM's system properties: Robolectric loads this class once in
     * each of its sandboxes, and all of them share the one server (JDK types only cross them).
     */
    @SuppressWarnings("unchecked")
    private static Map<String, HttpHandler> handlers() {
        synchronized (System.getProperties()) {
            Object map = System.getProperties().get("stubserver.handlers");
            if (map == null) {
                map = new ConcurrentHashMap<String, HttpHandler>();
                System.getProperties().put("stubserver.handlers", map);
            }
            return (Map<String, HttpHandler>) map;
        }
    }

    /** Registers the stub of a host (lower case, without port), replacing any earlier one. */
    public static void register(String host, final Handler handler) {
        HANDLERS.put(host.toLowerCase(), handler);
        handlers().put(host.toLowerCase(), new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                dispatch(ex, handler);
            }
        });
    }

    /** The handler that chain() installed last, by owner and host. */
    private static final Map<String, Handler> CHAINED = new ConcurrentHashMap<>();

    /**
     * Lets {@code owner}'s stub serve a host beside the stub registered for it before: {@code own}
     * answers the requests it serves and null for the others, which go on to the earlier stub (else
     * 404). A second call by the same owner, while its handler is still the host's, changes nothing.
     */
    public static void chain(Class<?> owner, String host, final Handler own) {
        host = host.toLowerCase();
        String key = owner.getName() + " " + host;
        final Handler before = HANDLERS.get(host);
        if (before != null && before == CHAINED.get(key)) return;
        Handler mine = req -> {
            Response r = own.handle(req);
            if (r != null) return r;
            if (before != null) return before.handle(req);
            return Response.text(404, "text/plain", "not found: " + req.path);
        };
        CHAINED.put(key, mine);
        register(host, mine);
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static void start() throws IOException {
        synchronized (System.getProperties()) {
            if (System.getProperties().get("stubserver.started") != null) return;
            HttpHandler dispatch = new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    String h = ex.getRequestHeaders().getFirst("Host");
                    HttpHandler handler = handlers().get(h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase());
                    if (handler != null) {
                        handler.handle(ex);
                    } else {
                        send(ex, Response.text(404, "text/plain", "no stub for " + h));
                    }
                }
            };
            String address = System.getProperty("stub.address", "127.0.0.2");
            for (int port : new int[] {80, 8129}) {
                HttpServer s = HttpServer.create(new InetSocketAddress(address, port), 50);
                s.createContext("/", dispatch);
                s.start();
            }
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", dispatch);
            https.start();
            System.getProperties().put("stubserver.started", Boolean.TRUE);
        }
    }

    private static SSLContext sslContext() throws IOException {
        String file = System.getProperty("javax.net.ssl.trustStore");
        String pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
        try (InputStream in = new FileInputStream(file)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pass.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (Exception e) {
            throw new IOException("stub key store " + file, e);
        }
    }

    private static void dispatch(HttpExchange ex, Handler h) throws IOException {
        Response r;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            r = h.handle(new Request(ex, buf.toByteArray()));
        } catch (RuntimeException | IOException e) {
            r = Response.text(500, "text/plain", String.valueOf(e));
        }
        send(ex, r);
    }

    private static void send(HttpExchange ex, Response r) throws IOException {
        if (r.contentType != null) ex.getResponseHeaders().set("Content-Type", r.contentType);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }
}
